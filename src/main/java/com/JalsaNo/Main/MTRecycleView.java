/*
 * Extends RecyclerView to route key and touch input to the hosting MTController and to supply an
 * item's adapter position and id as context-menu info. The constructors cast the context to
 * MTController, so the view must be inflated by a context that implements it. Key handlers let the
 * controller act first and fall back to default handling. showContextMenuForChild records a
 * RecyclerViewContextMenuInfo that getContextMenuInfo then returns.
 */
package com.JalsaNo.Main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MTRecycleView extends RecyclerView {
    
    MTController controller = null;

    public MTRecycleView(Context context) {
        super(context);
        
        // In the layout editor the context is not an MTController, so the cast is skipped there.
        if(!isInEditMode()) {
          controller = (MTController)context;
        }
    }

    
    
    public MTRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if(!isInEditMode()) {
           controller = (MTController)context;
        }
    }
    public MTRecycleView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controller = (MTController)context;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A true result from the controller consumes the key and skips RecyclerView's own
    	// handling.
    	if(controller.onKeyPressed(keyCode, event)) {
    		return true;
    	}
    
       return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    		
    	if(controller.onKeyReleased(keyCode, event)) {
    		return true;
    	}
    	return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Move events are skipped, so during a drag the controller is notified on down and up but
        // not on each move.
        if(ev.getAction() != MotionEvent.ACTION_MOVE) {
        	controller.onUIKeepOnEvent();
        }
		
    	return super.onTouchEvent(ev);
    }
    
  private RecyclerViewContextMenuInfo mContextMenuInfo;

  /**
   * Extra menu information provided to the
   * {@link OnCreateContextMenuListener#onCreateContextMenu(ContextMenu, View,ContextMenuInfo) }
   * callback when a context menu is brought up for this view.
   * 
   */
  public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

      public RecyclerViewContextMenuInfo(int position, long id) {
          this.position = position;
          this.id = id;
      }
        
      /**
       * The position in the adapter for which the context menu is being
       * displayed.
       */
      public final int position;

      /**
       * The row id of the item for which the context menu is being
       * displayed.
       */
      public final long id;
  }

   @Override
   protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
       return mContextMenuInfo;
   }
   
   public boolean showContextMenuForChild(View view) {
	  int position = -1;
	   try
	   { 
		   // getChildAdapterPosition throws when the view is not a direct child, so the fallback
		   // uses the view's grandparent, which covers a view nested two levels inside an item.
		   position = getChildAdapterPosition(view);
		}catch (Exception e) {
		    	position = getChildAdapterPosition((View)view.getParent().getParent());
		}
	   
       // A negative position, such as NO_POSITION, shows no menu and leaves the previous menu info
       // in place.
       if (position >= 0) {
           long id = getAdapter().getItemId(position);
           mContextMenuInfo =  new RecyclerViewContextMenuInfo(position, id);
           return super.showContextMenuForChild(view);
       }
       return false;
   }


}
