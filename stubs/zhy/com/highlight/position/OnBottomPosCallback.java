/*
 * Stand-in for HighLight's zhy.com.highlight.position.OnBottomPosCallback (library not served):
 * puts the tip the offset below the highlighted view.
 */
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OnBottomPosCallback implements HighLight.OnPosCallback {

    protected float offset;

    public OnBottomPosCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.topMargin = rectF.bottom + offset;
    }
}
