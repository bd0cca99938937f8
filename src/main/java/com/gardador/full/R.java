package com.gardador.full;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

public final class R {

  private R() {}

  public static final class color {

    @ColorRes public static final int black = 2131099681;

    @ColorRes public static final int ic_launcher_background = 2131099755;

    @ColorRes public static final int purple_200 = 2131100390;

    @ColorRes public static final int purple_500 = 2131100391;

    @ColorRes public static final int purple_700 = 2131100392;

    @ColorRes public static final int teal_200 = 2131100405;

    @ColorRes public static final int teal_700 = 2131100406;

    @ColorRes public static final int white = 2131100411;

    private color() {}
  }

  public static final class drawable {

    @DrawableRes public static final int car_business = 2131230888;

    @DrawableRes public static final int car_child = 2131230889;

    @DrawableRes public static final int car_comfort = 2131230890;

    @DrawableRes public static final int car_comfort_plus = 2131230891;

    @DrawableRes public static final int car_econom = 2131230892;

    @DrawableRes public static final int car_miniven = 2131230893;

    @DrawableRes public static final int ic_launcher_background = 2131230952;

    @DrawableRes public static final int ic_launcher_foreground = 2131230953;

    @DrawableRes public static final int ic_stat_name = 2131230962;

    @DrawableRes public static final int map_car = 2131230980;

    @DrawableRes public static final int no_connection_sublogo = 2131231037;

    @DrawableRes public static final int no_connnection_logo = 2131231038;

    private drawable() {}
  }

  public static final class mipmap {

    @DrawableRes public static final int ic_launcher = 2131689472;

    @DrawableRes public static final int ic_launcher_background = 2131689473;

    @DrawableRes public static final int ic_launcher_foreground = 2131689474;

    @DrawableRes public static final int ic_launcher_round = 2131689475;

    private mipmap() {}
  }

  public static final class string {

    @StringRes public static final int app_name = 2131886124;

    @StringRes public static final int com_google_firebase_crashlytics_mapping_file_id = 2131886187;

    @StringRes public static final int default_web_client_id = 2131886255;

    @StringRes public static final int firebase_database_url = 2131886298;

    @StringRes public static final int gcm_defaultSenderId = 2131886299;

    @StringRes public static final int google_api_key = 2131886307;

    @StringRes public static final int google_app_id = 2131886308;

    @StringRes public static final int google_crash_reporting_api_key = 2131886309;

    @StringRes public static final int google_storage_bucket = 2131886310;

    @StringRes public static final int project_id = 2131886511;

    @StringRes public static final int welcome_info = 2131886579;

    private string() {}
  }

  public static final class style {

    @StyleRes public static final int Theme_Android = 2131952143;

    private style() {}
  }
}
