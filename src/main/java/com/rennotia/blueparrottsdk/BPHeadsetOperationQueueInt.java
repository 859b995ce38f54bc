package com.rennotia.blueparrottsdk;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The BLE operations BPHeadsetImpl runs one after the other, first in first out. GATT callbacks
 * arrive on binder threads, so the queue is safe to use from any thread.
 */
public class BPHeadsetOperationQueueInt {
    private final ConcurrentLinkedQueue<BLEOperation> queue = new ConcurrentLinkedQueue<BLEOperation>();

    public void clear() {
        queue.clear();
    }

    /**
     * An operation on no characteristic.
     */
    public void addOperation(int operationType) {
        queue.add(new BLEOperation(operationType, null, null, null, 0));
    }

    /**
     * A read, a notification request or a server update, on one characteristic of one service.
     */
    public void addOperation(int operationType, String serviceUuid, String characteristicUuid) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, null, 0));
    }

    /**
     * A write of a text value.
     */
    public void addOperation(int operationType, String serviceUuid, String characteristicUuid, String value) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, value, 0));
    }

    /**
     * A write of a number; the operation's string value stays null.
     */
    public void addOperation(int operationType, String serviceUuid, String characteristicUuid, Integer value) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, null, value.intValue()));
    }

    /**
     * The next operation, taken off the queue, or null when there is none.
     */
    public BLEOperation poll() {
        return queue.poll();
    }

    /**
     * One queued operation.
     */
    public static class BLEOperation {
        private final int operationType;
        private final String serviceUuid;
        private final String characteristicUuid;
        private final String stringValue;
        private final int intValue;

        BLEOperation(int operationType, String serviceUuid, String characteristicUuid, String stringValue, int intValue) {
            this.operationType = operationType;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.stringValue = stringValue;
            this.intValue = intValue;
        }

        public int getOperationType() {
            return operationType;
        }

        public String getServiceUuid() {
            return serviceUuid;
        }

        public String getCharacteristicUuid() {
            return characteristicUuid;
        }

        /**
         * The text to write, or null for a number write and for operations that write nothing.
         */
        public String getStringValue() {
            return stringValue;
        }

        public int getIntValue() {
            return intValue;
        }
    }
}
