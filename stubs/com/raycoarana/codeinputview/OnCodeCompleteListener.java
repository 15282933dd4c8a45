// Stand-in for the raycoarana code input library (no registry here serves it): told the code once all its
// digits are entered.
package com.raycoarana.codeinputview;

public interface OnCodeCompleteListener {
    void onCompleted(String code);
}
