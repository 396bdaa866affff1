package ai.nreal.virtualcontroller;

public final class R {

  private R() {}

  public static final class drawable {
    public static final int app_hover = 0x7F010000;
    public static final int app_normal = 0x7F010001;
    public static final int appbutton_selector = 0x7F010002;
    public static final int controllerlogo = 0x7F010003;
    public static final int home_hover = 0x7F010004;
    public static final int home_normal = 0x7F010005;
    public static final int homebutton_selector = 0x7F010006;
    public static final int quit = 0x7F010007;
    public static final int touchbutton_selector = 0x7F010008;
    public static final int touchpanel_hover = 0x7F010009;
    public static final int touchpanel_normal = 0x7F01000A;

    private drawable() {}
  }

  public static final class id {
    public static final int appButton = 0x7F020000;
    public static final int extraInfoText = 0x7F020001;
    public static final int getInfoButton = 0x7F020002;
    public static final int homeButton = 0x7F020003;
    public static final int logo = 0x7F020004;
    public static final int logoRegion = 0x7F020005;
    public static final int openLogButton = 0x7F020006;
    public static final int quit = 0x7F020007;
    public static final int touchPanel = 0x7F020008;
    public static final int versionLable = 0x7F02000A;

    private id() {}
  }

  public static final class layout {
    public static final int debug_dialog_view = 0x7F030000;
    public static final int virtualcontroller_fragment = 0x7F030001;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7F050005;

    private string() {}
  }

  public static final class style {
    public static final int full_screen_debug_dialog = 0x7F060003;

    private style() {}
  }
}
