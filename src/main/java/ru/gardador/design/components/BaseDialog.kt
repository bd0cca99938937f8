/*
 * Draws a white bottom sheet with rounded top corners whose body is a lazy list, with an optional
 * title, a slot beside the title, an optional scrollbar and an optional block pinned under the
 * list. BaseDialog folds its many alias parameters into one set of paddings, one title, one bottom
 * slot and one list content, then hands a column body to BaseDialogImpl. BaseDialogImpl lays out a
 * full-screen column: a top strip kept for a back arrow and, under it, the sheet aligned to the
 * bottom. It reads the current sheet state, the back stack and the order-loading flag from shared
 * LiveData holders, watches its own vertical position to decide when the arrow may appear, and
 * passes those values to processBackStack when the arrow is tapped. The shorter BaseDialog
 * overloads only reshape their arguments and call the main one, and the previews exercise the
 * title, bottom-slot and right-slot cases.
 */
package ru.gardador.design.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlin.random.Random

import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.Carousel
import ru.gardador.design.extensions.rememberStorageUtils
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.IgnoreVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.core.processBackStack
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.zeroClick

/**
 * Rounds only the top corners by 32dp. BaseDialogImpl uses it when no shape is passed, while
 * BaseDialog builds an equal shape from its cornerRadius, which also defaults to 32dp.
 */
val DEFAULT_DIALOG_SHAPE = RoundedCornerShape(32.dp, 32.dp, 0.dp, 0.dp)

/**
 * The opt-in covers stickyHeader, which draws the scrolling title. Each alias parameter defaults
 * to the one before it in its chain, so a value passed to any member flows down to the last
 * member, which is the one the body reads. If two members of one chain are passed, the one later
 * in the list wins: for example, bottomBar = A with button = B gives B as the bottom slot.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BaseDialog(
    modifier: Modifier = Modifier,
    title: String = "",
    labelIsFixed: Boolean = false,
    rightDialogBody: (@Composable () -> Unit)? = null,
    titleTextAlign: TextAlign = TextAlign.Start,
    bottomDialogContent: (@Composable () -> Unit)? = null,
    topPadding: Dp = 32.dp,
    bottomPadding: Dp = 32.dp,
    titleFontSize: Int = 24,
    startPadding: Dp = Constants.DEFAULT_DIALOG_START_PADDING,
    endPadding: Dp = Constants.DEFAULT_DIALOG_START_PADDING,
    state: LazyListState = rememberLazyListState(),
    useScrollBars: Boolean = false,
    onScroll: () -> Unit = { },
    // the same parameters under the names other callers use; horizontalPadding and verticalPadding
    // set both sides, spacing goes between the list items, dialogTegName is the sheet's test tag
    modifierDialog: Modifier = modifier,
    contentModifier: Modifier = modifierDialog,
    titleDialog: String = title,
    header: String = titleDialog,
    paddingStart: Dp = startPadding,
    paddingEnd: Dp = endPadding,
    paddingTop: Dp = topPadding,
    paddingBottom: Dp = bottomPadding,
    horizontalPadding: Dp? = null,
    verticalPadding: Dp? = null,
    verticalSpacing: Dp = 0.dp,
    spacing: Dp = verticalSpacing,
    cornerRadius: Dp = 32.dp,
    elevation: Dp = 0.dp,
    onClick: () -> Unit = { },
    scrollable: Boolean = true,
    dialogTegName: String = "",
    isMenu: Boolean = false, // every dialog is drawn the same way
    useLazyColumn: Boolean = true, // the list is always lazy
    bottomBar: (@Composable () -> Unit)? = bottomDialogContent,
    actions: (@Composable () -> Unit)? = bottomBar,
    bottomButton: (@Composable () -> Unit)? = actions,
    button: (@Composable () -> Unit)? = bottomButton,
    positiveBtn: (@Composable () -> Unit)? = button,
    buttonNewAddress: (@Composable () -> Unit)? = positiveBtn,
    mainBtns: (@Composable () -> Unit)? = buttonNewAddress,
    bottomContent: (@Composable () -> Unit)? = mainBtns,
    trailButtonComposable: (@Composable () -> Unit)? = bottomContent,
    body: LazyListScope.() -> Unit = { },
    item: LazyListScope.() -> Unit = body,
    moreContent: LazyListScope.() -> Unit = item,
    content: LazyListScope.() -> Unit = moreContent
) {
    // Resolves the aliases. horizontalPadding, when set, replaces both side paddings, and
    // verticalPadding replaces both top and bottom. For example, horizontalPadding = 16.dp with
    // paddingStart = 24.dp gives 16dp on each side, while null leaves paddingStart and paddingEnd
    // as they are.
    val title = header
    val startPadding = horizontalPadding ?: paddingStart
    val endPadding = horizontalPadding ?: paddingEnd
    val topPadding = verticalPadding ?: paddingTop
    val bottomPadding = verticalPadding ?: paddingBottom
    val bottomDialogContent = trailButtonComposable
    // These paddings apply only to the list row. The fixed title and the bottom block take
    // startPadding and endPadding on their own and set their own top and bottom.
    val paddings = PaddingValues(startPadding, topPadding, endPadding, bottomPadding)
    // The click handler and test tag go first in the sheet column's modifier chain, ahead of
    // everything BaseDialogImpl adds.
    BaseDialogImpl(
        modifier = contentModifier.clickWithoutAnimation(onClick = onClick).testTag(dialogTegName),
        onScroll = onScroll,
        shape = RoundedCornerShape(cornerRadius, cornerRadius, 0.dp, 0.dp),
        elevation = elevation,
    ) {
        // With a bottom block, the list row takes weight 1f, so it fills the height the sheet has
        // left and the block stays below it instead of being pushed out.
        val modifier = if (bottomDialogContent != null) {
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(paddings)
        } else {
            Modifier
                .fillMaxWidth()
                .padding(paddings)
        }
        // A fixed title sits above the list and never scrolls; otherwise the title is emitted as a
        // sticky header inside the list further down. A blank title draws neither.
        if (title.isNotBlank() && labelIsFixed) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                // Side paddings match the list row, so the title lines up with the items. The top
                // is a fixed 32dp, and weight 1f leaves only the end of the row to
                // rightDialogBody.
                BaseDialogTitle(
                    modifier = Modifier
                        .padding(
                            start = startPadding,
                            top = 32.dp,
                            end = endPadding,
                            bottom = 0.dp
                        )
                        .fillMaxWidth()
                        .weight(1f),
                    title = title,
                    titleFontSize = titleFontSize,
                    titleTextAlign = titleTextAlign,
                )
                // rightDialogBody takes its own width at the end of whichever title row is drawn,
                // and is not drawn at all when the title is blank.
                rightDialogBody?.invoke()
            }
        }
        // Holds the list and, when useScrollBars is set, the scrollbar to its right.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f gives the list all the width that the scrollbar and its 4dp spacer leave.
            // The same state drives the scrollbar, so both follow one scroll position. With
            // scrollable false, the user cannot drag the list, but code can still scroll it
            // through state.
            LazyColumn(
                modifier = Modifier.weight(1F),
                state = state,
                verticalArrangement = Arrangement.spacedBy(spacing),
                userScrollEnabled = scrollable,
                content = {
                    if (title.isNotBlank() && !labelIsFixed) {
                        // A sticky header stays pinned at the top of the list while items scroll
                        // under it. Being inside the padded row, it already has the side paddings,
                        // so only the top 32dp is added.
                        stickyHeader {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                BaseDialogTitle(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(top = 32.dp),
                                    title = title,
                                    titleFontSize = titleFontSize,
                                    titleTextAlign = titleTextAlign,
                                )
                                rightDialogBody?.invoke()
                            }
                        }
                    }
                    content()
                },
            )
            if (useScrollBars) {
                // A zero padding falls back to a 32dp inset for the bar. The bottom fallback
                // applies only with no bottom block: bottomPadding 0.dp gives 32dp without a block
                // but 0dp with one, and 24.dp stays 24dp either way.
                val topSliderPadding = if (topPadding == 0.dp) 32.dp else topPadding
                val bottomSliderPading = if (bottomPadding == 0.dp && bottomDialogContent == null) 32.dp else bottomPadding
                Carousel(
                    state = state,
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(4.dp)
                        .padding(top = topSliderPadding, bottom = bottomSliderPading),
                )
                // Adds 4dp after the bar, inside the row's end padding.
                Spacer(modifier = Modifier.width(4.dp))
            }
        }

        // The block is pinned under the weighted list row, inset by the side paddings and 16dp
        // from the sheet's bottom. It has no top padding, so any gap above it comes from the list
        // row's bottom padding.
        if (bottomDialogContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = startPadding,
                        top = 0.dp,
                        end = endPadding,
                        bottom = 16.dp,
                    ),
                contentAlignment = Alignment.BottomCenter,
            ) {
                bottomDialogContent()
            }
        }
    }
}

/** The dialog whose list is [lazyContent] and whose [content] and [actions] sit under it. */
@Composable
fun BaseDialog(
    modifier: Modifier = Modifier,
    title: String,
    content: @Composable () -> Unit,
    actions: (@Composable () -> Unit)? = null,
    lazyContent: LazyListScope.() -> Unit,
) = BaseDialog(modifier, title, bottomDialogContent = { Column { content(); actions?.invoke() } }, content = lazyContent)

/**
 * Same as the overload above with no actions. Because that overload always passes a bottom block,
 * the list row here is always weighted, even when content draws nothing.
 */
@Composable
fun BaseDialog(
    title: String,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    listContent: LazyListScope.() -> Unit,
) = BaseDialog(modifier, title, content, lazyContent = listContent)

/** The dialog with [header] as the first row of its list. */
@Composable
fun BaseDialog(
    modifier: Modifier = Modifier,
    title: String,
    header: @Composable () -> Unit,
    startPadding: Dp = Constants.DEFAULT_DIALOG_START_PADDING,
    endPadding: Dp = Constants.DEFAULT_DIALOG_START_PADDING,
    content: LazyListScope.() -> Unit,
) = BaseDialog(modifier, title, startPadding = startPadding, endPadding = endPadding) {
    // This trailing lambda becomes the main overload's content, so header is the first list item.
    // It comes after the sticky title and scrolls away while the title stays pinned.
    item { header() }
    content()
}

/**
 * Both title placements in BaseDialog draw through this, so a change here changes the fixed and
 * the sticky title alike.
 */
@Composable
fun BaseDialogTitle(
    modifier: Modifier = Modifier,
    title: String,
    titleFontSize: Int = 24,
    titleTextAlign: TextAlign = TextAlign.Start,
) {
    BrandText(
        text = title,
        modifier = modifier,
        color = COLOR_BLACK,
        fontSize = titleFontSize,
        fontWeight = FontWeight.W700,
        textAlign = titleTextAlign,
    )
}

/**
 * Lays out the full-screen frame: a top strip of at least 96dp for the back arrow, then a weighted
 * box that pushes the sheet to the bottom. The caller's modifier and shape apply only to the
 * sheet, and content runs in the sheet's ColumnScope, which is what lets BaseDialog use weight
 * inside it.
 */
@Composable
fun BaseDialogImpl(
    modifier: Modifier = Modifier,
    onScroll: () -> Unit = { },
    shape: Shape = DEFAULT_DIALOG_SHAPE,
    elevation: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Remembered without keys, so the connection and the onScroll it calls stay the ones captured
    // at the first composition.
    val scrollConnector = remember {
        object : NestedScrollConnection {
            /**
             * Scroll deltas from the list reach this parent before the list consumes them, so
             * onScroll runs once per delta, fling steps included. The default result claims
             * nothing, leaving the whole scroll to the list.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                onScroll()
                return super.onPreScroll(available, source)
            }
        }
    }
    // Until a value arrives, these read None, false and None. The sheet state hides the arrow for
    // members of IGNORE_DRAW_BACK_ARROW, and all three values are handed to processBackStack on a
    // tap.
    val state by SyncProtoRes.CURRENT_SHEET_STATE.observeAsState(
        BottomSheetEnums.None
    )
    val orderCreateIsLoading by Variables.instance.orderCreateIsLoading.observeAsState(initial = false)
    val backStack by SyncProtoRes.BACK_STACK.observeAsState(
        BottomSheetEnums.None
    )
    // Set only by the position callback below; the arrow shows only while it is true.
    val hasAnimation = remember { mutableStateOf(false) }
    // Cleared on the first tap of the arrow and never set back here, so the arrow stays hidden for
    // as long as this frame remains composed.
    val canShowArrow = remember { mutableStateOf(true) }
    val utils = rememberStorageUtils()
    // Last seen y of the frame in root pixels. It starts at 0, so the first callback compares
    // against 0.
    val oldPositionY = remember { mutableFloatStateOf(0F) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            // Follows the vertical movement of the dialog to decide whether the back arrow may be shown
            .onGloballyPositioned(remember(oldPositionY, hasAnimation) {
                {
                    // The callback is remembered against two remembered holders that never change,
                    // so one instance serves every recomposition. positionInRoot is measured in
                    // pixels.
                    val coordinates = it.positionInRoot()
                    // When the frame moves up, the arrow is allowed once y is under 800: for
                    // example, 1200 to 700 sets true. When it moves down, the flag clears once y
                    // leaves 0..150: 100 to 120 keeps true, but 120 to 300 sets false. An
                    // unchanged y does nothing, and a first y inside 0..150 leaves the flag false
                    // until some upward move.
                    if (oldPositionY.floatValue > coordinates.y) {
                        hasAnimation.value = coordinates.y < 800
                    }
                    if (oldPositionY.floatValue < coordinates.y) {
                        if (coordinates.y !in 0F..150F) {
                            hasAnimation.value = false
                        }
                    }

                    // Stored after both checks, so each call compares with the previous layout's
                    // y.
                    oldPositionY.floatValue = coordinates.y
                }
            }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keeps at least 96dp whether or not the arrow is drawn. The arrow needs 72dp (24dp
        // padding plus 48dp), so toggling it leaves the space below unchanged.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 96.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // All three must hold: the arrow is not yet tapped, the sheet state is not in
            // IGNORE_DRAW_BACK_ARROW, and the position callback has set hasAnimation.
            if (canShowArrow.value && !IgnoreVars.IGNORE_DRAW_BACK_ARROW.contains(state) && hasAnimation.value)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A 48dp white circle with a 4dp shadow. clip comes before clickable, so the
                    // touch feedback stays inside the circle.
                    Row(
                        modifier = Modifier
                            .size(48.dp)
                            .shadow(4.dp, shape = CircleShape)
                            .background(
                                color = Color.White,
                                shape = CircleShape
                            )
                            .clip(CircleShape)
                            .clickable {
                                // Hides the arrow first, then calls deleteSupportFile and passes
                                // processBackStack the sheet state, back stack and loading flag as
                                // read at the last recomposition.
                                canShowArrow.value = false
                                utils.deleteSupportFile()
                                processBackStack(
                                    false,
                                    orderCreateIsLoading,
                                    state,
                                    backStack,
                                )
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            Icons.Filled.ArrowBack,
                            contentDescription = "close dialog",
                        )
                    }

                }
        }

        // Takes all the height under the arrow strip and aligns the sheet to its bottom, so a
        // sheet shorter than that space leaves an empty gap above it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The caller's modifier is outermost, ahead of the 80dp minimum height and the
            // nested-scroll hookup. The shadow is drawn before the white background with the same
            // shape, and an elevation of 0dp draws no shadow.
            Column(
                modifier = modifier
                    .heightIn(min = 80.dp)
                    .fillMaxWidth()
                    .nestedScroll(scrollConnector)
                    .shadow(elevation, shape)
                    .background(
                        color = Color.White,
                        shape = shape,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                content = content,
            )
        }
    }
}

/**
 * Nests BaseDialog inside another BaseDialogImpl, so the preview shows two frames. heightIn
 * reaches the inner sheet through contentModifier, holding it to 300..500dp.
 */
@Preview
@Composable
fun BaseDialogImplPreview() {
    BaseDialogImpl {
        Spacer(modifier = Modifier.height(60.dp))
        BaseDialog(
            modifier = Modifier.heightIn(min = 300.dp, max = 500.dp),
            title = "Не работает сервис",
            state = rememberLazyListState(),
            content = {
                items(50) {
                    BrandText(text = "qwer $it")
                    Spacer(modifier = Modifier.height(12.dp))
                }
                item {

                    BrandText(modifier = Modifier.zeroClick(), text = "end")
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        )
    }
}

/**
 * Shows the weighted path: a pinned button under a list of 50 image items, in a sheet at 70% of
 * the height under the arrow strip.
 */
@Preview
@Composable
fun BaseDialogWithBottomContent() {
    BaseDialog(
        modifier = Modifier.fillMaxHeight(0.7F),
        title = "Some title",
        bottomDialogContent = {
            BrandButton(text = "Some", onClick = {})
        },
        content = {
            repeat(50) {
                // Each repeat adds one item, and the random content description changes on every
                // composition.
                item {
                    Spacer(modifier = Modifier.height(10f.dp))
                    Image(
                        modifier = Modifier
                            .height(95f.dp)
                            .fillMaxWidth(),
                        painter = painterResource(
                            id = R.drawable.header_logo
                        ),
                        contentDescription = Random.nextInt().toString()
                    )
                    Spacer(modifier = Modifier.height(10f.dp))
                }
            }
        }
    )
}

/**
 * rightDialogBody sits beside the sticky title because labelIsFixed stays false. The 10000 items
 * are composed lazily as they scroll into view.
 */
@Preview
@Composable
fun BaseDialogRightContentPreview() {
    BaseDialog(
        title = "Some title",
        rightDialogBody = {
            Row(
                modifier = Modifier
                    .background(color = Color.Blue)
                    .fillMaxHeight()
                    .width(40.dp)
            ) {
                repeat(10) {
                    BrandText(text = "$it")
                }
            }
        },
        content = {
            items(10000) {
                Spacer(modifier = Modifier.height(12.dp))
                BrandText(text = "Hello")
                Spacer(modifier = Modifier.height(12.dp))
            }
        },
    )
}

/**
 * A blank title takes neither title branch, so the list starts right under the top padding.
 */
@Preview
@Composable
fun BaseDialogPreviewNoTitle() {
    BaseDialog(
        title = "",
        content = {
            items(10000) {
                Spacer(modifier = Modifier.height(12.dp))
                BrandText(text = "Hello")
                Spacer(modifier = Modifier.height(12.dp))
            }
        },
    )
}
