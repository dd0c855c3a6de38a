/*
 * RadioButton whose shorter constructors chain to the three-argument one with a zero default
 * style, instead of the theme's radio button style that RadioButton's own two-argument constructor
 * would supply.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PlainRadioButton extends RadioButton {
	public PlainRadioButton(Context context) {
		this(context, null);
	}
	
	public PlainRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public PlainRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
