package space.garbedex.air.pro;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f080000;
  }

  public static final class style {
    private style() {}
    public static int Theme_StarFableAirPro = 0x7f0a0009;
  }

  public static final class string {
    private string() {}
    public static int accessibility_service_description = 0x7f090000;
    public static int accessibility_service_label = 0x7f090001;
    public static int app_name = 0x7f090005;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 0x7f0c0000;
    public static int starfable_accessibility_config = 0x7f0c0001;
  }
}
