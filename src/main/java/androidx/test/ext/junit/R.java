package androidx.test.ext.junit;

import androidx.annotation.AnyRes;
import androidx.annotation.StyleRes;

public final class R {

  private R() {}

  public static final class id {

    @AnyRes public static final int view_tree_lifecycle_owner = 2131362261;

    private id() {}
  }

  public static final class style {

    @StyleRes public static final int WhiteBackgroundDialogTheme = 2131952360;

    @StyleRes public static final int WhiteBackgroundTheme = 2131952361;

    private style() {}
  }
}
