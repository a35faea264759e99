/*
 * Spinner subclass that passes every setSelection call to a single registered listener with the
 * requested position, including calls that repeat the current one.
 */
package com.ralledor.movieplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.ralledor.movieplayer.tools.Ku6Log;

/**
 * A special type of Spinner that fire onItemSelected event even if you select the same item. 
 *
 */
public class RateSpinner extends Spinner {

    public RateSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RateSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setOnSelectedListener(OnSelectedListener l){
    	mOnSelectedListener = l;
    }
    
    /**
     * Only one listener is held: setting a new one replaces the old, and null turns notification
     * off.
     */
    private OnSelectedListener mOnSelectedListener;
    public interface OnSelectedListener{
    	void onItemSelected(int position);
    }

    @Override
    public void setSelection(int position)
    {
        // The listener runs after the superclass has handled the position, whether or not the
        // position changed.
        super.setSelection(position);
        if(null!=mOnSelectedListener){
        	mOnSelectedListener.onItemSelected(position);
        }
       // Every call is logged, even when no listener is set.
       Ku6Log.d("@@@@@","setSelection " + position);
    }
}
