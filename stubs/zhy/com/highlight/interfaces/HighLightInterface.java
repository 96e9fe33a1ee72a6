/*
 * Stand-in for HighLight's zhy.com.highlight.interfaces.HighLightInterface (library not served):
 * the click callback of the overlay.
 */
package zhy.com.highlight.interfaces;

public interface HighLightInterface {

    interface OnClickCallback {
        void onClick();
    }
}
