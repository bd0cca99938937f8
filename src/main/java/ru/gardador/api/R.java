package ru.gardador.api;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.XmlRes;

public final class R {

  private R() {}

  public static final class drawable {

    @DrawableRes public static final int baseline_notifications_24 = 2131230872;

    @DrawableRes public static final int cash = 2131230894;

    @DrawableRes public static final int cash_green = 2131230895;

    @DrawableRes public static final int ic_baseline_add_card_24 = 2131230942;

    @DrawableRes public static final int icon_mastercard = 2131230964;

    @DrawableRes public static final int mirpay = 2131230992;

    @DrawableRes public static final int visa = 2131231078;

    @DrawableRes public static final int work = 2131231079;

    private drawable() {}
  }

  public static final class string {

    @StringRes public static final int default_notification_channel_id = 2131886252;

    @StringRes public static final int email_sent = 2131886266;

    @StringRes public static final int metadata_icon = 2131886368;

    private string() {}
  }

  public static final class xml {

    @XmlRes public static final int provider_paths = 2132082690;

    private xml() {}
  }
}
