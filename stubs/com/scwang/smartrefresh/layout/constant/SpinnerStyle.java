/* Stand-in for SmartRefreshLayout's SpinnerStyle: written from this app's callers. */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
