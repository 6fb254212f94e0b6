/*
 * Draws a line chart of one field of a channel's feeds against time, with a row of buttons below
 * it for picking which field is shown. The view reads the chosen field from its view model and the
 * time span from the feeds, then passes them to a canvas. The canvas draws the dashed grid, time
 * axis and time labels first, then the value axis and its labels, and the data line last so it
 * sits on top. Every drawing helper works on the same plot area: the canvas size minus a right
 * margin for value labels and a bottom margin for time labels. calculateSpacePerInterval splits
 * that area into equal intervals, and the value axis stands on the plot area's right edge.
 */
package cn.seltedex.ubibot_mini_android.components.charts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.seltedex.ubibot_mini_android.services.UbiConstantService
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * @param modifier modifier
 * @param model model
 * @param channelFeeds feeds
 */
@Composable
fun UbiSystemLineChartView(
    modifier: Modifier = Modifier,
    model: UbiSystemLineChartViewModel = viewModel(),
    channelFeeds: UbiChannelFeeds,
) {
    val uiState = model.uiState()
    val coroutineScope = rememberCoroutineScope()
    val availableFields = channelFeeds.channel.availableFields

    //region [ Setup ]=========================================================================================================

    LaunchedEffect(channelFeeds) {
        // LaunchedEffect is keyed on channelFeeds, so setupLaunchedParams runs again only when a
        // different feeds object arrives, not on every recomposition.
        model.setupLaunchedParams(feeds = channelFeeds)
    }

    //endregion

    //region [ UI State ]======================================================================================================

    val targetField = uiState.value.targetField
    // In inspection mode "field1" is used, so a preview draws a chart even though the view model
    // has chosen no field.
    val fieldKey = if (LocalInspectionMode.current) {
        "field1"
    } else {
        targetField?.key
    }
    val xBegin = channelFeeds.requestBegin?.time
    val xEnd = channelFeeds.requestEnd?.time

    //endregion

    if (fieldKey != null && xBegin != null && xEnd != null) {
        // This branch runs only when the field key and both ends of the time span are known;
        // otherwise the else branch shows why nothing is drawn.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // weight(1f) gives the canvas all the column height left over after the button row.
            UbiSystemLineChartViewCanvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                fieldKey = fieldKey,
                feeds = channelFeeds,
                xBegin = xBegin,
                xEnd = xEnd,
            )

            // Horizontal scrolling lets the row hold more field buttons than fit in the width.
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (field in availableFields) {
                    // A tap passes the field to the view model; the new targetField comes back
                    // through uiState and changes fieldKey on the next recomposition.
                    Button(
                        onClick = {
                            model.onChangeTargetField(
                                targetField = field,
                            )
                        },
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                    ) {
                        Text(
                            text = "${field.name}",
                        )
                    }
                }
            }
        }

    } else {
        // Each missing value gets its own message, so more than one line can appear.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (fieldKey == null) {
                Text(text = "Field key not available.")
            }
            if (xBegin == null) {
                Text(text = "Feeds begin time not available.")
            }
            if (xEnd == null) {
                Text(text = "Feeds end time not available.")
            }
        }
    }
}

@Composable
fun UbiSystemLineChartViewCanvas(
    modifier: Modifier = Modifier,
    fieldKey: String,
    feeds: UbiChannelFeeds,
    xBegin: Long,
    xEnd: Long,
) {
    // An unknown key gives an empty feed list, so the path has no points and no data line appears.
    val feedPack = feeds.data[fieldKey]
    val mainGraphData = feedPack?.fieldFeeds ?: emptyList()

    // A positive maximum is padded by 20% plus one and rounded, e.g. 25.0 gives 31; NaN, zero or
    // negative gives 0.
    val maxValue = feedPack?.maxValue?.takeIf {
        !(it.isNaN() || it <= 0.0)
    }?.let {
        (it * 1.2 + 1).roundToInt()
    } ?: 0
    // A negative minimum is padded the same way, and toInt truncates toward zero, e.g. -5.0 gives
    // -7. A zero, positive or NaN minimum gives 0, so together with maxValue the value range
    // always includes zero.
    val minValue = feedPack?.minValue?.takeIf {
        !(it.isNaN() || it >= 0.0)
    }?.let {
        (it * 1.2 - 1).toInt()
    } ?: 0

    val graphColor = remember {
        UbiAppStyle.styleSheet.chartLineColor
    }

    val textMeasurer = rememberTextMeasurer()
    // In pixels, x is the right margin kept for value labels and y is the bottom margin kept for
    // time labels. In segments, x is the number of time intervals (4) and y the number of value
    // intervals (5).
    val offset = Offset(120f, 100f)
    val segments = Offset(4f, 5f)

    //region [ Draw Canvas ]===================================================================================================

    Canvas(
        modifier = modifier,
    ) {

        // The order of these calls is the drawing order, so the grid lies under the axes and the
        // data line over both.
        drawAxis_X(
            textMeasurer = textMeasurer,
            spacing = offset,
            segments = segments,
            xBegin = xBegin,
            xEnd = xEnd,
        )
        drawAxis_Y(
            textMeasurer = textMeasurer,
            spacing = offset,
            segments = segments,
            upperValue = maxValue.toFloat(),
            lowerValue = minValue.toFloat(),
        )
        drawMainGraph(
            textMeasurer = textMeasurer,
            spacing = offset,
            segments = segments,
            fieldFeeds = mainGraphData,
            xBegin = xBegin,
            xEnd = xEnd,
            upperValue = maxValue.toFloat(),
            lowerValue = minValue.toFloat(),
            color = graphColor,
        )
    }

    //endregion
}

fun DrawScope.drawMainGraph(
    textMeasurer: TextMeasurer,
    spacing: Offset,
    segments: Offset,
    fieldFeeds: List<UbiChannelFeeds.Companion.Feed>,
    xBegin: Long,
    xEnd: Long,
    upperValue: Float,
    lowerValue: Float,
    color: Color,
) {
    var pointMain = Offset.Zero
    val drawSize = size
    val path = Path()
    val drawLineColor = color.copy(alpha = .5f)
    val drawLineStrokeWidth = 6.dp.toPx()

    for ((feedIndex, feedItem) in fieldFeeds.withIndex()) {
        // Time maps to the plot width and value to the plot height, measured up from the baseline.
        // E.g. with a 1000×600 canvas, a feed halfway through the span has x = 0.5 × 880 = 440. A
        // value of 12 on a -7..31 range has y = 500 - 0.5 × 500 = 250.
        pointMain = Offset(
            x = (feedItem.createdAt.time - xBegin).toFloat() /
                    (xEnd - xBegin).toFloat() *
                    (size.width - spacing.x),
            y = size.height - spacing.y -
                    ((feedItem.value - lowerValue) / (upperValue - lowerValue) * (drawSize.height - spacing.y)).toFloat(),
        )

        // The first point starts the path; the lineTo that follows at the same point only adds a
        // zero-length segment.
        if (feedIndex == 0) {
            path.moveTo(pointMain.x, pointMain.y)
        }
        path.lineTo(pointMain.x, pointMain.y)
    }

    // The line is stroked at full opacity with round caps, 6dp wide.
    drawPath(
        path = path,
        color = color,
        style = Stroke(
            width = drawLineStrokeWidth,
            cap = StrokeCap.Round,
        ),
    )
}

fun DrawScope.drawAxis_Y(
    textMeasurer: TextMeasurer,
    spacing: Offset,
    segments: Offset,
    upperValue: Float,
    lowerValue: Float,
) {
    drawAxisLine_Y(
        spacing = spacing,
    )
    drawAxisLabel_Y(
        textMeasurer = textMeasurer,
        spacing = spacing,
        segments = segments,
        upperValue = upperValue,
        lowerValue = lowerValue,
    )
}

fun DrawScope.drawAxisLabel_Y(
    textMeasurer: TextMeasurer,
    spacing: Offset,
    segments: Offset,
    upperValue: Float,
    lowerValue: Float,
) {
    val spacePerInterval = calculateSpacePerInterval(
        spacing = spacing,
        segments = segments,
    )
    val yDiff = (upperValue - lowerValue)
    // Dividing by 5 spaces the labels at the same steps as the horizontal grid lines. E.g. a range
    // of -7..31 gives a step of 7.6 and labels -7, 0.6, 8.2, 15.8, 23.4, 31.
    var yStep = yDiff / segments.y.toLong()
    // This only triggers when the range is zero or negative; a zero range then labels every line
    // with the lower value.
    if (yStep <= 0.0f) {
        yStep = yDiff
    }

    // The range is inclusive, so 5 segments give 6 labels, from the baseline up to the top.
    for (i in 0..segments.y.toLong()) {
        val segmentIndex = i.toFloat()
        val value = lowerValue + yStep * segmentIndex

        val text = DecimalFormat("0.#").format(value)

        // The fixed width equals the right margin and the text is end-aligned, so labels are
        // right-aligned inside the margin column that starts at the Y axis.
        val textLayout = textMeasurer.measure(
            text = AnnotatedString(text),
            style = TextStyle(
                color = UbiAppStyle.styleSheet.chartAxisLabelColor,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
            ),
            constraints = Constraints.fixedWidth(spacing.x.toInt()),
        )

        val offset = Offset(
            x = size.width - spacing.x,
            y = if (i < segments.y.toLong()) {
                // The label's bottom edge sits on its grid line, so the text reads just above the
                // line it names.
                size.height - spacing.y - spacePerInterval.y * segmentIndex - textLayout.size.height
            } else {
                // 第一行 label 稍微下移一點，不然會碰到最上方邊界
                // 也有可能是超出 View 的邊界
                4.0f
            },
        )

        drawText(
            textLayoutResult = textLayout,
            topLeft = offset,
        )
    }
}

fun DrawScope.drawAxis_X(
    textMeasurer: TextMeasurer,
    spacing: Offset,
    segments: Offset,
    xBegin: Long,
    xEnd: Long,
) {
    drawGrids(
        spacing = spacing,
        segments = segments,
    )
    drawAxisLine_X(
        spacing = spacing,
    )
    drawAxisLabel_X(
        textMeasurer = textMeasurer,
        spacing = spacing,
        segments = segments,
        xBegin = xBegin,
        xEnd = xEnd,
    )
}

fun DrawScope.drawAxisLabel_X(
    textMeasurer: TextMeasurer,
    spacing: Offset,
    segments: Offset,
    xBegin: Long,
    xEnd: Long,
) {
    val spacePerInterval = calculateSpacePerInterval(
        spacing = spacing,
        segments = segments,
    )
    val xDiff = xEnd - xBegin
    // This is Long division. E.g. a one-hour span of 3,600,000 ms gives a step of 900,000 ms, so
    // labels fall every 15 minutes.
    var xStep = xDiff / segments.x.toLong()
    // A span shorter than 4 ms makes the step 0 or less, so the whole span is used as one step
    // instead.
    if (xStep <= 0) {
        xStep = xDiff
    }

    // With 4 segments this yields 5 labels. When the span is not divisible by 4, the last label
    // falls slightly before xEnd, because the step was rounded down.
    for ((labelIndex, xItem) in (xBegin..xEnd step xStep).withIndex()) {

        val text = UbiConstantService.dateFormatHM.format(xItem)

        val textLayout = textMeasurer.measure(
            text = AnnotatedString(text),
            style = TextStyle(
                color = UbiAppStyle.styleSheet.chartAxisLabelColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
            ),
            constraints = Constraints.fixedWidth(spacePerInterval.x.toInt()),
        )

        // Labels are spaced one interval apart and start 6px right of each grid line, just under
        // the baseline. E.g. a 220px interval puts them at 6, 226, 446, 666 and 886.
        val offset = Offset(
            x = 0.0f + spacePerInterval.x * labelIndex + 6f,
            y = size.height - spacing.y + 2.0f,
        )

        val currentSize = drawContext.size

        // Tilt the label around its top-left corner
        drawContext.canvas.save()
        // Each label is tilted 15 degrees about its own top-left corner. Saving before and
        // restoring after keeps each rotation from adding to the next label's.
        drawContext.transform.rotate(
            degrees = 15f,
            pivot = offset,
        )

        drawText(
            textLayoutResult = textLayout,
            topLeft = offset,
        )

        drawContext.canvas.restore()
        // The saved size is written back so later drawing in this scope sees the same bounds.
        drawContext.size = currentSize
    }
}

fun DrawScope.drawAxisLine_X(
    spacing: Offset,
) {
    // The baseline runs from the left edge to the value axis, at the top of the bottom margin.
    drawLine(
        color = UbiAppStyle.styleSheet.chartAxisColor,
        start = Offset(
            x = 0f,
            y = size.height - spacing.y,
        ),
        end = Offset(
            x = size.width - spacing.x,
            y = size.height - spacing.y,
        ),
        strokeWidth = 4f,
    )
}

fun DrawScope.drawAxisLine_Y(
    spacing: Offset,
) {
    // The value axis is a vertical line at the right edge of the plot area, from the baseline to
    // the top of the canvas.
    drawLine(
        color = UbiAppStyle.styleSheet.chartAxisColor,
        start = Offset(
            x = size.width - spacing.x,
            y = size.height - spacing.y,
        ),
        end = Offset(
            x = size.width - spacing.x,
            y = 0.0f,
        ),
        strokeWidth = 4f
    )
}

fun DrawScope.drawGrids(
    spacing: Offset,
    segments: Offset,
) {
    val spacePerInterval = calculateSpacePerInterval(
        spacing = spacing,
        segments = segments,
    )
    // Each dash is drawn 10px and followed by a 20px gap, starting at phase 0.
    val drawLinePathEffect = PathEffect.dashPathEffect(
        floatArrayOf(10f, 20f),
        0f,
    )
    val drawLineColor = UbiAppStyle.styleSheet.chartAxisColor.copy(alpha = .5f)

    // Plot height and width are truncated to whole pixels for the integer loops below.
    val maxHorizontal = (size.height - spacing.y).toInt()
    val maxVertical = (size.width - spacing.x).toInt()

    //region [ Create Vertical Lines ]=========================================================================================

    for (i in 0..maxVertical step spacePerInterval.x.toInt()) {
        // Lines at 0 and at exactly the plot width are skipped, since the plot edge and the value
        // axis already mark those places. If truncation leaves the last step short of the width, a
        // dashed line is drawn just left of the axis.
        if (i == 0 || i == maxVertical) {
            continue
        }

        drawLine(
            color = drawLineColor,
            start = Offset(
                x = 0.0f + i,
                y = size.height - spacing.y,
            ),
            end = Offset(
                x = 0.0f + i,
                y = 0.0f,
            ),
            strokeWidth = 4f,
            pathEffect = drawLinePathEffect,
        )
    }

    //endregion

    //region [ Create Horizontal Lines ]=======================================================================================

    for (i in 0..maxHorizontal step spacePerInterval.y.toInt()) {
        // The top edge is skipped, but i = 0 still draws a dashed line under the solid baseline.
        // These lines run across the full width, into the label margin.
        if (i == maxHorizontal) {
            continue
        }

        drawLine(
            color = drawLineColor,
            start = Offset(
                x = 0.0f,
                y = size.height - spacing.y - i,
            ),
            end = Offset(
                x = size.width,
                y = size.height - spacing.y - i,
            ),
            strokeWidth = 4f,
            pathEffect = drawLinePathEffect,
        )
    }

    //endregion
}

/**
 * 計算各區間之間的間距
 */
fun DrawScope.calculateSpacePerInterval(
    spacing: Offset,
    segments: Offset,
): Offset {
    // The plot area is divided by the segment count, and any count below 1 is treated as 1. E.g. a
    // 1000×600 canvas with margins (120, 100) and segments (4, 5) gives intervals of (220, 100).
    return Offset(
        x = (size.width - spacing.x) / if (segments.x < 1) 1 else segments.x.toInt(),
        y = (size.height - spacing.y) / if (segments.y < 1) 1 else segments.y.toInt(),
    )
}
