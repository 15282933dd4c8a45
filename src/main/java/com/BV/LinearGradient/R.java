package com.BV.LinearGradient;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorPrimaryDark = 0x7f060042;

    private color() {}
  }
}
