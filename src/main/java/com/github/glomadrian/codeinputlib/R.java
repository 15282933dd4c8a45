package com.github.glomadrian.codeinputlib;

public final class R {
  private R() {}

  public static final class attr {
    public static final int codes = 0x7f0400d7;
    public static final int hint_color = 0x7f0401a6;
    public static final int hint_text = 0x7f0401a7;
    public static final int text_color = 0x7f040398;
    public static final int underline_color = 0x7f0403cc;
    public static final int underline_selected_color = 0x7f0403cf;

    private attr() {}
  }

  public static final class color {
    public static final int hintColor = 0x7f060089;
    public static final int textColor = 0x7f0600d5;
    public static final int underline_default_color = 0x7f0600e8;
    public static final int underline_selected_color = 0x7f0600e9;

    private color() {}
  }

  public static final class dimen {
    public static final int hint_margin_bottom = 0x7f0700cd;
    public static final int hint_size = 0x7f0700d0;
    public static final int hint_small_size = 0x7f0700d1;
    public static final int section_reduction = 0x7f07013f;
    public static final int text_margin_bottom = 0x7f070145;
    public static final int text_size = 0x7f070146;
    public static final int underline_stroke_width = 0x7f070164;
    public static final int underline_width = 0x7f070165;
    public static final int view_height = 0x7f070166;

    private dimen() {}
  }

  public static final class integer {
    public static final int animation_duration = 0x7f0a0002;

    private integer() {}
  }

  public static final class string {
    public static final int app_name = 0x7f100028;

    private string() {}
  }

  public static final class styleable {
    public static final int[] core_area = {
      0x7f0400d7, 0x7f0401a6, 0x7f0401a7, 0x7f040398, 0x7f0403cc, 0x7f0403cf
    };
    public static final int core_area_codes = 0;
    public static final int core_area_hint_color = 1;
    public static final int core_area_hint_text = 2;
    public static final int core_area_text_color = 3;
    public static final int core_area_underline_color = 4;
    public static final int core_area_underline_selected_color = 5;

    private styleable() {}
  }
}
