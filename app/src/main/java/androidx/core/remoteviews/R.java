package androidx.core.remoteviews;

public final class R {
  private R() {
  }

  public static final class layout {
    public static int invalid_list_item = 2131362346;

    private layout() {
    }
  }
}
