package com.BribeRen.BribeRenNreal;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int app_hover = 0x7f010000;
    public static final int app_normal = 0x7f010001;
    public static final int appbutton_selector = 0x7f010002;
    public static final int controllerlogo = 0x7f010003;
    public static final int home_hover = 0x7f010004;
    public static final int home_normal = 0x7f010005;
    public static final int homebutton_selector = 0x7f010006;
    public static final int quit = 0x7f010007;
    public static final int touchbutton_selector = 0x7f010008;
    public static final int touchpanel_hover = 0x7f010009;
    public static final int touchpanel_normal = 0x7f01000a;
  }

  public static final class id {
    private id() {}

    public static final int appButton = 0x7f020000;
    public static final int extraInfoText = 0x7f020001;
    public static final int getInfoButton = 0x7f020002;
    public static final int homeButton = 0x7f020003;
    public static final int logo = 0x7f020004;
    public static final int logoRegion = 0x7f020005;
    public static final int openLogButton = 0x7f020006;
    public static final int quit = 0x7f020007;
    public static final int touchPanel = 0x7f020008;
    public static final int unitySurfaceView = 0x7f020009;
    public static final int versionLable = 0x7f02000a;
  }

  public static final class layout {
    private layout() {}

    public static final int debug_dialog_view = 0x7f030000;
    public static final int virtualcontroller_fragment = 0x7f030001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int app_icon = 0x7f040000;
    public static final int app_icon_round = 0x7f040001;
  }

  public static final class string {
    private string() {}

    public static final int FreeformWindowOrientation_landscape = 0x7f050000;
    public static final int FreeformWindowOrientation_portrait = 0x7f050001;
    public static final int FreeformWindowSize_maximize = 0x7f050002;
    public static final int FreeformWindowSize_phone = 0x7f050003;
    public static final int FreeformWindowSize_tablet = 0x7f050004;
    public static final int app_name = 0x7f050005;
    public static final int game_view_content_description = 0x7f050006;
  }

  public static final class style {
    private style() {}

    public static final int BaseUnityTheme = 0x7f060000;
    public static final int UnityThemeSelector = 0x7f060001;
    public static final int UnityThemeSelector_Translucent = 0x7f060002;
    public static final int full_screen_debug_dialog = 0x7f060003;
  }
}
