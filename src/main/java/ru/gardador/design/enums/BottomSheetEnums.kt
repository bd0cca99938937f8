/*
 * Lists plain constants with no fields, and None comes first, so it has ordinal zero. Blank lines
 * split the list into groups whose names share a prefix.
 */
package ru.gardador.design.enums

enum class BottomSheetEnums {
    None,
    OrderIsCreated,
    Gift,
    SelectAddress,
    SelectPointOnMap,
    ConfigOrder,
    SupportMain,
    SupportQuestions,
    SupportQuestionsPart,
    SupportWriteMessage,
    PaymentMethodMenu,
    SupportProblems,
    SettingsMenu,

    /**
     * Every name in this group begins with Setting.
     */
    SettingMenuProfile,
    SettingMenuProfileChangeName,
    SettingMenuProfileChangeEmail,
    SettingMenuProfileChangePhone,
    SettingMenuAddressesHistory,
    SettingMenuAddressesHistoryFullInfo,
    SettingFavouriteAddresses,
    SettingFavouriteAddressesInfo,
    SettingFavouriteAddressSelectPointOnMap,

    /**
     * All but the last three names begin with Order. Inserting or reordering constants shifts
     * every later ordinal.
     */
    OrderComment,
    OrderCarInfo,
    OrderShowAggregators,
    OrderSelectPaymentMethod,
    MultiAddressInput,
    OrderSearchDriver,
    OrderWaitRate,
    OrderMiniData,
    OrderParams,
    OrderCreatePlanned,
    WebView,
    AdditionalFieldsScreen,
    AdditionalFieldsScreenParser
}
