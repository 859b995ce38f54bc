package com.JalsaNo.Main.ArchiverPackage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * RxJava event bus keyed by media identifier. A caller opens a stream with createObservable(id)
 * and subscribes to it; post, onError and onComplete then reach the subscribers of that id.
 * Events posted for an id with no open stream are dropped. A stream is closed, and forgotten, by
 * its first onError or onComplete.
 */
public class SimpleEventBus {
    private final Map<String, EventObservable> observables = new ConcurrentHashMap<>();

    /**
     * Returns the open stream of this id, or opens a new one.
     */
    public EventObservable createObservable(String id) {
        return observables.computeIfAbsent(id, EventObservable::new);
    }

    public void post(Object event, String id) {
        EventObservable observable = observables.get(id);
        if (observable != null) {
            observable.subject.onNext(event);
        }
    }

    public void onError(Throwable throwable, String id) {
        EventObservable observable = observables.remove(id);
        if (observable != null) {
            observable.subject.onError(throwable);
        }
    }

    public void onComplete(String id) {
        EventObservable observable = observables.remove(id);
        if (observable != null) {
            observable.subject.onComplete();
        }
    }

    /**
     * The stream of one id. Posts come from network and worker threads, so the subject is
     * serialized.
     */
    public static class EventObservable {
        private final String id;
        private final Subject<Object> subject = PublishSubject.create().toSerialized();

        EventObservable(String id) {
            this.id = id;
        }

        /**
         * Events of the given class posted under an id that matches regex. The stream's error and
         * completion pass through unchanged.
         */
        public <T> Observable<T> filteredObservable(final Class<T> eventClass, final String regex) {
            return subject
                    .filter(event -> eventClass.isInstance(event) && id.matches(regex))
                    .map(eventClass::cast);
        }
    }
}
