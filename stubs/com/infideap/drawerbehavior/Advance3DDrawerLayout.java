// Stand-in for the 3D drawer layout (com.infideap.drawerbehavior, not served here): a plain
// DrawerLayout whose 3D effects are not drawn.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class Advance3DDrawerLayout extends DrawerLayout {
    public Advance3DDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters ignore their arguments here, so nothing about the drawer changes.
     */
    public void a(int gravity, float value) {
    }

    public void b(int gravity, float value) {
    }

    public void c(int gravity, float value) {
    }

    public void d(int gravity, float value) {
    }
}
