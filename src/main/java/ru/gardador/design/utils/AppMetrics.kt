/*
 * Sends named analytics events to the YandexMetrica SDK, one fixed event name per user action. The
 * nested objects group the helpers by screen or flow, and each helper just passes its hard-coded
 * name to sendInfo. sendInfo starts the report in the background and returns at once, so callers
 * on any thread never wait on the SDK. No state is kept between calls. The three order-creation
 * helpers are the only ones that send two events per call.
 */
package ru.gardador.design.utils

import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.gardador.api.utils.ExceptionCatcher

object AppMetrics {
    /**
     * Fire-and-forget: each call builds a new CoroutineScope that no lifecycle owns, so leaving a
     * screen never cancels a pending report, and the caller gets no result. The try/catch is
     * inside the coroutine because an exception escaping a launch in a bare scope reaches the
     * thread's default handler. Without it, an SDK failure could crash the app instead of being
     * passed to ExceptionCatcher.
     */
    private fun sendInfo(
        name: String
    ) {
        // Each event runs as its own coroutine on the IO pool. Two events sent one after another,
        // such as the generic and payment-specific order events, may reach reportEvent in either
        // order.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                YandexMetrica.reportEvent(name)
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }

    /**
     * Open and close are separate events, so splash visits are counted by pairing them in the
     * analytics data, not in code.
     */
    object Splash {
        fun onOpen() = sendInfo("native_splash_opened")
        fun onClose() = sendInfo("native_splash_closed")
    }

    /**
     * onShow1 to onShow6 give one event per onboarding page, and the caller must pick the method
     * that matches the page shown. onSkip and onDone are separate end events, so a session that
     * ends early reports onSkip instead of onDone.
     */
    object Welcome {
        fun onOpen() = sendInfo("native_onboarding_open")
        fun onStart() = sendInfo("native_onboarding_start")
        fun onSkip() = sendInfo("native_onboarding_close")
        fun onShow1() = sendInfo("native_onboarding_1")
        fun onShow2() = sendInfo("native_onboarding_2")
        fun onShow3() = sendInfo("native_onboarding_3")
        fun onShow4() = sendInfo("native_onboarding_4")
        fun onShow5() = sendInfo("native_onboarding_5")
        fun onShow6() = sendInfo("native_onboarding_6")
        fun onDone() = sendInfo("native_onboarding_done")
    }

    /**
     * Only granted permissions have events here, so a denial leaves no trace in these metrics.
     */
    object Permissions {
        fun onLocationSuccess() = sendInfo("native_permission_geolocation")
        fun onNotificationSuccess() = sendInfo("native_permission_push")
    }

    /**
     * Phone-entry screen events. onClickPrivacy and onClickBackPrivacy bracket a visit to the user
     * agreement.
     */
    object AuthPhone {
        fun onOpen() = sendInfo("native_auth_screen_loaded")
        fun onClickPrivacy() = sendInfo("native_auth_went_to_the_user_agreement")
        fun onClickBackPrivacy() = sendInfo("native_auth_user_agreement_back")
        fun onPhoneEntered() = sendInfo("native_auth_phone_field_entered")
        fun onClickSendSms() = sendInfo("native_auth_pressed_continue_button")
    }

    /**
     * SMS-code screen events. onResend is sent once per press of the resend button, so repeated
     * presses each count.
     */
    object AuthSms {
        fun onOpen() = sendInfo("native_auth_smscode_screen_loaded")
        fun onSmsEntered() = sendInfo("native_smscode_entered_code_from_sms")
        fun onClickNext() = sendInfo("native_smscode_pressed_continue_button")
        fun onResend() = sendInfo("native_smscode_pressed_send_new_code_button")
    }

    /**
     * Events for the main map screen. onLocationSuccess and onLocationFail share the same
     * detection step and report its two outcomes.
     */
    object Main {
        fun onOpen() = sendInfo("native_map_went_to_the_order_home_screen")
        fun onLocationSuccess() = sendInfo("native_map_successfully_detected_geolocation")
        fun onLocationFail() = sendInfo("native_map_not_successfully_detected_geolocation")
        fun onMenuOpen() = sendInfo("native_opened_the_menu")
        fun onClickWhereToGo() = sendInfo("native_map_clicked_where_do_you_want_to_go")
        fun onClickWhereToGoPin() = sendInfo("native_map_clicked_on_address_from_cloud")
        fun onClickSearchLocation() = sendInfo("native_map_clicked_on_define_geolocation_button")
        fun onClickSubscribeBlock() = sendInfo("native_map_clicked_on_subscription_button")

    }

    /**
     * Covers the whole order setup flow: tariff choice, payment method, comment, extra addresses
     * and address changes. It also holds events from later stages (driver waiting, call driver,
     * cancellation), whose event names carry other prefixes despite living in this object.
     */
    object ConfigOrderInfo {
        fun onSelectEconom() = sendInfo("native_confirmaddress_selected_economy")
        fun onSelectComfort() = sendInfo("native_confirmaddress_selected_comfort")
        fun onSelectBusiness() = sendInfo("native_confirmaddress_selected_business_rate")
        /**
         * Reported separately from the tariff selection events, so a double tap does not count as
         * selecting a tariff.
         */
        fun onDoubleTap() =
            sendInfo("native_confirmaddress_i_got_into_details_of_tariff_(double_tap_on_tariff)")

        fun onSelectPaymentCash() =
            sendInfo("native_confirmaddress_paymethod_selected_cash_as_a_payment_method")

        fun onSelectPaymentCard() =
            sendInfo("native_confirmaddress_paymethod_i've_chosen_any_payment_method_by_credit_card")

        fun onSelectPaymentCorp() =
            sendInfo("native_confirmaddress_paymethod_selected_payment_method_-_corporate")

        /**
         * Marks going to the add-card screen. onCardAdded is the separate event for a card
         * actually saved, so the two can differ when the user backs out.
         */
        fun onSelectPaymentNew() =
            sendInfo("native_confirmaddress_paymethod_went_to_add_a_bank_card")

        fun onCardAdded() = sendInfo("native_confirmaddress_paymethod_added_a_bank_card")
        fun onSelectConfig() = sendInfo("native_confirmaddress_went_to_wish_list")
        fun onClickSelectCar() = sendInfo("native_confirmaddress_button_choose_an_aggregator")
        fun onClickBack() = sendInfo("native_confirmaddress_button_back")
        fun onCommentEntered() = sendInfo("native_comment_entered_a_comment")
        fun onCommentSelect() =
            sendInfo("native_comment_selected_a_comment_from_the_yellow_list")

        fun onCommentSave() = sendInfo("native_comment_pressed_save")
        fun onClickComment() = sendInfo("native_confirmaddress_went_to_comment")
        fun onClickMultiAddress() =
            sendInfo("native_confirmaddress_went_to_add_addresses_where")

        /**
         * This helper only sends the event. Deciding when more than one extra address has been
         * added is left to the caller.
         */
        fun onMultiUpper1() = sendInfo("native_addressesmore_added_more_than_one_address")
        fun callDriver() =
            sendInfo("native_driverwaitclient_the_client_pressed_call_the_driver")

        fun onOpenOrderInfo() =
            sendInfo("native_order_customer_advanced_the_details_window_during_the_order_process")

        fun cancelOrder() = sendInfo("native_drivergotoclient_order_cancellation")
        fun driverWaitClient() =
            sendInfo("native_driverwaitclient_the_driver_is_waiting_for_the_client")

        /**
         * Sends the generic creation event first, then the cash-specific one. For example, one
         * cash order and one card order report the generic event twice and each specific event
         * once, so the generic count is the total across payment types.
         */
        fun onCreateOrderCash() {
            onCreateOrder()
            sendInfo("native_searchdriver_created_an_order_for_cash")
        }

        fun onCreateOrderCard() {
            onCreateOrder()
            sendInfo("native_searchdriver_created_an_order_by_card")
        }

        fun onCreateOrderCorp() {
            onCreateOrder()
            sendInfo("native_searchdriver_created_an_order_at_a_corporate_rate")
        }

        /**
         * Private, so the generic order event is sent only through the three typed helpers above
         * and always together with a payment-specific event.
         */
        private fun onCreateOrder() = sendInfo("native_searchdriver_created_an_order")
        fun onSelectToAddressFromMap() = sendInfo("native_map_chose_where_to_address_on_the_map")
        fun onChangeAddressFrom() = sendInfo("native_confirmaddress_changed_from_address")
        fun onChangeAddressTo() = sendInfo("native_confirmaddress_changed_where_to_address")
    }

    /**
     * One event per aggregator choice, plus the refresh, banner and back actions on the aggregator
     * list screen.
     */
    object Aggregators {
        fun onSelectMaxim() = sendInfo("native_choose_an_aggregator_maxim")
        fun onSelectVezet() = sendInfo("native_choose_an_aggregator_vezet")
        fun onSelectYandexGo() = sendInfo("native_choose_an_aggregator_yandex")
        fun onSelectGo() = sendInfo("native_choose_an_aggregator_poehali")
        fun onClickUpdate() = sendInfo("native_choose_an_aggregator_button_update")
        /**
         * The subscription banner here has its own event name, separate from the banner events in
         * PaymentMethodsMenu, Main and SubscribeBanner. This lets each entry point into the
         * subscription be counted on its own.
         */
        fun onClickBanner() = sendInfo("native_choice_aggregator_banner_open_subscription")
        fun onClickCancel() = sendInfo("native_choose_an_aggregator_button_back")
    }

    /**
     * Menu item taps. Each event name carries the prefix of the section it opens rather than a
     * shared menu prefix.
     */
    object Menu {
        fun onClickPromo() = sendInfo("native_map_went_to_get_gift_from_menu")
        fun onClickOrders() = sendInfo("native_trips_i_went_to_trips_in_the_menu")
        fun onClickMyAddresses() = sendInfo("native_myaddress_went_to_my_addresses")
        fun onClickPayment() = sendInfo("native_paymethod_went_to_payment_method_in_the_menu")
        fun onClickSettings() = sendInfo("native_settings_went_to_settings_in_the_menu")
        fun onClickSupport() = sendInfo("native_support_i_went_to_support_in_the_menu")
    }

    object OrderHistory {
        fun onClickPlanned() = sendInfo("native_trips_i_went_to_scheduled")
        fun onClickInfo() = sendInfo("native_trips_i_went_to_the_details_of_the_trip")
    }

    object Support {
        fun onClickQuestions() =
            sendInfo("native_support_went_to_questions_and_answers")

        fun onClickWriteToSupport() = sendInfo("native_support_went_to_write_to_support")
        fun onMessageSent() =
            sendInfo("native_support_form_i_wrote_to_the_support_(the_letter_was_sent)")

    }

    /**
     * Promo flow in the order it runs: opening the promo screen, entering a code, then pressing
     * activate.
     */
    object Promo {
        fun onClickPromo() = sendInfo("native_present_went_to_promo_code")
        fun onPromoEntered() = sendInfo("native_present_entered_a_promo_code")
        fun onClickActivate() = sendInfo("native_present_pressed_activate_button")
    }

    /**
     * Settings menu taps. The nested Profile object reports changes made inside the profile
     * screen.
     */
    object Settings {
        fun onClickProfile() = sendInfo("native_settings_went_to_profile")
        fun onClickWelcome() = sendInfo("native_settings_clicked_on_service_information")
        fun onClickPrivacy() = sendInfo("native_settings_clicked_legal_information")

        object Profile {
            fun onPhoneChange() = sendInfo("native_settings_profile_changed_the_phone_number")
            fun onEmailChange() = sendInfo("native_settings_profile_changed_email")
        }
    }

    object PaymentMethodsMenu {
        fun onClickAddNew() = sendInfo("native_paymethod_clicked_on_add_bank_card")
        fun onClickDefault() = sendInfo("native_paymethod_selected_my_default_payment_method")
        fun onClickBanner() = sendInfo("native_payment_method_banner_open_subscription")
    }

    /**
     * Saved-address editing. onClickPointOnMap and onClickAddressFromSearch report the two ways to
     * pick a location before onSave.
     */
    object MyAddresses {
        fun onClickNew() = sendInfo("native_myaddress_pressed_add_address_(plus_sign)")
        fun onClickPointOnMap() = sendInfo("native_myaddress_chose_an_address_on_the_map")
        fun onClickAddressFromSearch() =
            sendInfo("native_myaddress_chose_an_address_from_the_search")

        fun onSave() = sendInfo("native_myaddress_saved_address")
        fun onRemove() = sendInfo("native_myaddress_deleted_address")
    }

    /**
     * onRate and the per-score helpers are independent: each call sends only its own event, so
     * reporting a score does not also send the general rating event.
     */
    object OrderRate {
        fun onOpen() = sendInfo("native_order_completed")
        fun onRate() = sendInfo("native_order_completed_customer_rated_the_order")
        fun onRate1() =
            sendInfo("native_order_completed_the_customer_rated_the_order_at_1")

        fun onRate2() =
            sendInfo("native_order_completed_the_customer_rated_the_order_at_2")

        fun onRate3() =
            sendInfo("native_order_completed_the_client_rated_the_order_at_3")

        fun onRate4() =
            sendInfo("native_order_completed_the_client_rated_the_order_at_4")

        fun onRate5() =
            sendInfo("native_order_completed_the_client_rated_the_order_at_5")
    }

    /**
     * Lifecycle of the standalone subscription banner: shown, opened for details, or dismissed.
     */
    object SubscribeBanner {
        fun onOpen() = sendInfo("native_subscription_banner_show")
        fun onOpenSubscribeInfo() = sendInfo("native_subscription_banner_open")
        fun onDismiss() = sendInfo("native_subscription_banner_close")
    }
}
