/*
 * Builds the support message dialog, where the user enters a required comment and email, can
 * attach a file, and sends them to support. Comment and email live in local Compose state. Upload
 * status and file name come from two LiveData fields on the passed BaseActivity, which are cleared
 * when the dialog enters composition. Pressing send checks both fields with RegexUtils; on success
 * it passes the data to baseActivity.sendDataToSupport and posts SupportMain to the shared sheet
 * state, and on failure it shows one toast. A preview renders the dialog with a new ActivityMain.
 */
package ru.gardador.design.screens.menu.support

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.AppSettings
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.RegexUtils
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.CustomField
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_LIGHT_GRAY
import ru.gardador.design.theme.SUCCESS_LOADED_FILE_SUPPORT
import ru.gardador.design.utils.AppMetrics

/**
 * The activity passed in supplies the upload LiveData, the file picker and the send call, so the
 * file row and send button depend on it.
 */
@Composable
fun SupportWriteMessage(baseActivity: BaseActivity) {
    // Settings are read here only to seed the email field below.
    val appSettings: AppSettings by rememberSettingUtils()
    var commentMessageRemember: String by remember { mutableStateOf("") }
    var uploadFileNameRemember: String by remember {mutableStateOf("") }

    // Because remember keeps this state, appSettings.userEmail is used only on first composition.
    // Later edits by the user are not overwritten by recomposition.
    var userEmail: String by remember {
        mutableStateOf(appSettings.userEmail)
    }

    // The defaults false and "" apply only while the LiveData holds no value. With them, the file
    // row shows the loading text and no file name.
    val stateUploadSupport: Boolean by baseActivity.stateUploadSupportFile.observeAsState(false)
    val stateUploadSupportFileName: String by baseActivity.stateUploadSupportFileName.observeAsState("")
    // Keyed on Unit, so this runs once each time the dialog enters composition, clearing status
    // left from an earlier upload. postValue delivers on the main thread later, so an old value
    // can still show for a frame before the reset arrives.
    LaunchedEffect(Unit) {
        baseActivity.stateUploadSupportFile.postValue(false)
        baseActivity.stateUploadSupportFileName.postValue("")
    }

    // Long file names are cut down to their first 21 characters
    LaunchedEffect(stateUploadSupportFileName) {
        // substring(0..20) is an inclusive range of 21 characters. A 30-character name becomes 21
        // characters plus "...", which is 24 in all. A 20-character name passes through unchanged.
        // A 21-character name keeps all 21 characters and still gets "..." appended.
        uploadFileNameRemember = if (stateUploadSupportFileName.length > 20) {
            "${stateUploadSupportFileName.substring(0..20)}..."
        } else {
            stateUploadSupportFileName
        }
    }

    // The toast host is remembered so the send handler reuses one instance to report validation
    // errors.
    val customToastHost: ToastHost = rememberToastHost()

    // fillMaxHeight with imePadding keeps the dialog full height while padding it for the
    // on-screen keyboard. The send button sits in the trailing slot, outside the scrolling
    // content.
    BaseDialog(
        modifierDialog = Modifier
            .fillMaxHeight()
            .imePadding(),
        titleDialog = stringResource(R.string.support_send_title),
        horizontalPadding = 24.dp,
        trailButtonComposable = {
            BrandButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.send),
                onClick = {
                    val checkEmail: Boolean = RegexUtils.getInstance().checkEmail(userEmail)
                    val checkCommentNN: Boolean = RegexUtils.getInstance().checkInputNN(commentMessageRemember)

                    when (checkCommentNN && checkEmail) {
                        // The order here is metrics event, then the send, then the sheet switch.
                        // The handler reads the current comment and email state at click time, not
                        // at composition time.
                        true -> {
                            AppMetrics.Support.onMessageSent()
                            // A problem chosen from an order's details carries that problem and order.
                            val problem = Variables.getInstance().selectedSupportProblem
                            // The order id is sent only when a problem is selected, because of
                            // problem?.let. toIntOrNull turns a non-numeric orderIdToOpen, such as
                            // an empty string, into null rather than throwing.
                            baseActivity.sendDataToSupport(userEmail, commentMessageRemember,
                                problem?.id, problem?.let { Variables.getInstance().orderIdToOpen.toIntOrNull() })
                            // Posting to the shared CURRENT_SHEET_STATE moves the bottom sheet
                            // back to the support main screen. The upload LiveData are not cleared
                            // here; that happens the next time this dialog is composed.
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(
                                BottomSheetEnums.SupportMain
                            )
                        }

                        // Only one toast is ever shown per click.
                        false -> {
                            // The comment is checked first. If the comment passed, the email must
                            // be what failed. If the comment failed, the comment error is shown
                            // even when the email is also invalid.
                            when (checkCommentNN) {
                                true -> { customToastHost.show(R.string.enter_email_error) }
                                false -> { customToastHost.show(R.string.enter_correct_comment) }
                            }
                        }
                    }
                }
            )
        },
        content =  {
            item {
                // The whole form sits in a single lazy item, so it scrolls as one block inside the
                // dialog content.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The subject header appears only when a support problem is selected, matching
                    // the case where the send call includes a problem id.
                    if (Variables.getInstance().selectedSupportProblem != null) {
                        BrandText(
                            text = Variables.getInstance().selectedSupportProblem?.subject ?: "",
                            color = AppInitializer.brandColor,
                            fontSize = 18,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // The red asterisk marks the comment as required, matching the checkInputNN
                    // check in the send handler.
                    BrandText(
                        modifier = Modifier
                            .padding(top = 8.dp, bottom = 8.dp)
                            .fillMaxWidth(),
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = Color.Red)) {
                                append("* ")
                            }
                            append(stringResource(R.string.comment))
                        },
                        fontSize = 18,
                        fontWeight = FontWeight.W400
                    )

                    // The trailing lambda is the value-change callback. It writes into
                    // commentMessageRemember, so the send handler validates the latest text.
                    CustomField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp),
                        value = commentMessageRemember,
                        placeholder = inputPlaceholder
                    ) {
                        commentMessageRemember = it
                    }
                    Divider(
                        color = COLOR_LIGHT_GRAY
                    )

                    // Helper text under the comment field, drawn smaller and lighter than the
                    // labels.
                    BrandText(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        text = stringResource(R.string.support_input_quest),
                        color = COLOR_GRAY,
                        fontWeight = FontWeight.Light,
                        fontSize = 14
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The red asterisk marks the email as required, matching the checkEmail check
                    // on send.
                    BrandText(
                        modifier = Modifier
                            .padding(top = 8.dp, bottom = 8.dp)
                            .fillMaxWidth(),
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = Color.Red)) {
                                append("* ")
                            }
                            append(stringResource(R.string.email))
                        },
                        fontSize = 18,
                        fontWeight = FontWeight.W400
                    )

                    // This field starts with the stored user email, and edits replace userEmail
                    // for validation and sending.
                    CustomField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp),
                        value = userEmail,
                        placeholder = emailLabel
                    ) {
                        userEmail = it
                    }
                    Divider(
                        color = COLOR_LIGHT_GRAY
                    )

                    BrandText(
                        modifier = Modifier
                            .padding(top = 16.dp, bottom = 8.dp)
                            .fillMaxWidth(),
                        fontSize = 16,
                        text = stringResource(R.string.file)
                    )

                    // The Box centres the tappable row and gives the upload area a minimum height
                    // of 56 dp.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // clip comes before border and combinedClickable, so the click ripple
                        // stays inside the rounded shape. Tapping anywhere on the row calls
                        // pickImageToSupport on the activity.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .clip(shape = RoundedCornerShape(30f))
                                .border(
                                    width = 1.5.dp,
                                    color = COLOR_LIGHT_GRAY,
                                    shape = RoundedCornerShape(30f)
                                )
                                .combinedClickable(
                                    onClick = {
                                        baseActivity.pickImageToSupport()
                                    }
                                )
                        ) {
                            Image(
                                modifier = Modifier
                                    .size(20.dp),
                                painter = painterResource(R.drawable.file_upload),
                                contentDescription = "upload image"
                            )

                            // Only a true upload state shows the loaded label. False, which
                            // includes the reset state before any file is picked, shows the
                            // loading string.
                            when (stateUploadSupport) {
                                true -> {
                                    Column(
                                        modifier = Modifier,
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        BrandText(
                                            modifier = Modifier
                                                .padding(start = 8.dp),
                                            text = stringResource(R.string.loaded),
                                            color = SUCCESS_LOADED_FILE_SUPPORT
                                        )
                                        // The name line is skipped while the name is blank.
                                        // maxLines = 1 keeps a long name from wrapping inside the
                                        // row.
                                        if (uploadFileNameRemember.isNotBlank()) {
                                            BrandText(
                                                modifier = Modifier
                                                    .padding(start = 8.dp),
                                                maxLines = 1,
                                                text = uploadFileNameRemember,
                                                color = COLOR_GRAY_3,
                                                fontSize = 13
                                            )
                                        }
                                    }
                                }

                                false -> {
                                    BrandText(
                                        modifier = Modifier
                                            .padding(start = 8.dp),
                                        text = stringResource(R.string.loading),
                                    )
                                }
                            }
                        }
                    }

                    // The upload hint stays below the file row whatever the upload state.
                    BrandText(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        text = stringResource(R.string.support_upload_hint),
                        color = COLOR_GRAY,
                    )
                }
            }
        }
    )
}

/**
 * Renders the dialog in the IDE preview.
 */
@Preview
@Composable
fun SupportWriteMessagePreview() {
    // The preview builds an ActivityMain with its constructor, so the dialog reads that instance's
    // LiveData and the picker call goes to it.
    SupportWriteMessage(ActivityMain())
}
