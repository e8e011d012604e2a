/*
 * Lays out, hit-tests and draws the text pieces of a TextEntity sticker. prepareAllPieces rebuilds
 * each piece's TextPaint and calls layoutText, which bounds the line height and fills
 * mDrawTextList through the horizontal or vertical wrapping pass, shrinking text that does not
 * fit. When the entity has no background bitmap, prepareTextLayout then gives the first editable
 * piece a 900-wide frame or a pinyin layout. drawTextEntity, findTouchedPieceIndex and
 * getPieceRects share one fit-and-center mapping between entity and view coordinates. The single
 * shared instance keeps showPinyin, defaultText and the flip matrix between calls, so they carry
 * over to later layouts.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager2;
import com.renvozo.meitupic.materialcenter.core.fonts.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 文字类贴纸工具类，用来处理文本布局，贴纸触点查找，贴纸绘制等等.
 */
public class StickerTextUtils {

    /**
     * Created on the first getInstance call and returned by every later one; the private
     * constructor leaves getInstance as the way to obtain an instance.
     */
    private static StickerTextUtils sharedInstance;

    /**
     * Text for the first editable piece. setPieceText sets it for index 0, and prepareAllPieces
     * sets it when passed a non-empty value. prepareAllPieces also writes it into that piece when
     * the piece's text is empty, and reset clears it.
     */
    private String defaultText;

    /**
     * Gates the pinyin layout in prepareTextLayout. It is set by updateTextLayout and
     * prepareAllPieces and stays in effect for later layoutTextPiece calls, such as those made by
     * the style setters.
     */
    private boolean showPinyin = false;

    /**
     * Created on first need and reused by drawTextEntity to mirror the background bitmap; reset
     * drops it, so the next mirrored draw builds a new one.
     */
    protected Matrix flipMatrix = null;

    private StickerTextUtils() {

    }

    /**
     * @param text 待测量的文本
     * @param maxCol 每行最大换行字数
     *
     * @return 文本依照宽度换行后的总长度（字符数量）
     */
    private int measureWrappedLength(final String text, final int maxCol) {
        // Counts cells in a grid with maxCol cells per column. Each ordinary character fills one
        // cell, and a newline pads the unfinished column up to maxCol. A newline at the first or
        // last position, or right after another newline, adds a whole empty column, matching the
        // empty entries layoutVerticalText adds. A trailing partial column is not padded. Example
        // with maxCol 3: "ab\ncd" counts 2, plus 1 padding at the newline, plus 2, giving 5;
        // "\nab" counts 3 for the leading newline plus 2, also 5. Null returns 0.
        if (text != null) {
            int pos = 0;
            int width = 0;
            int length = 0;
            while (pos < text.length()) {
                if (text.charAt(pos) != '\n') {
                    width++;
                    if (width == maxCol) {
                        width = 0;
                    }
                    length++;
                } else {
                    if (width > 0) {
                        //宽度不为 0 表示当前行尚未填满，换行按填满一行的长度来算
                        length += maxCol - width;
                        width = 0;
                    }
                    if (pos == 0 || pos == text.length() - 1) {
                        length += maxCol;
                    } else if (pos > 0 && text.charAt(pos - 1) == '\n') {
                        length += maxCol;
                    }
                }
                pos++;
            }
            return length;
        } else {
            return 0;
        }
    }

    /**
     * Creates the shared instance on first use and returns that same object afterwards; all the
     * shared fields live on it.
     */
    public static StickerTextUtils getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new StickerTextUtils();
        }
        return sharedInstance;
    }

    /**
     * 将指定的中文转换成拼音
     *
     * @param sourceText 源文本
     * @return 输出转化的拼音文本
     */
    public static String convertToPinyin(String sourceText) {
        // Output format is lowercase syllables with tone marks, with ü written as a single Unicode
        // character.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        // sourceText must not be null, since trim is called on it; leading and trailing whitespace
        // is dropped before conversion.
        char[] inputArray = sourceText.trim().toCharArray();
        String[] outPuts;
        StringBuilder pinyinStrBuilder = new StringBuilder("");
        try {
            // Each character in the range U+4E00 to U+9FA5 becomes the first reading returned by
            // PinyinHelper, set off by single spaces; other characters are copied unchanged.
            // Example: "你好a" builds "nǐ ", then "hǎo ", then "a", giving "nǐ hǎo a". For "a你", a
            // space is inserted after "a", giving "a nǐ " before the trailing space is removed.
            for (char s : inputArray) {
                if (Character.toString(s).matches("[\u4E00-\u9FA5]+")) {
                    outPuts = PinyinHelper.toHanyuPinyinStringArray(s, defaultFormat);

                    //由于存在空格Builder的length大于等于1时才进行charAt()
                    if (pinyinStrBuilder.length() > 0 && pinyinStrBuilder.charAt(pinyinStrBuilder.length() - 1) != ' ')
                        pinyinStrBuilder.append(" ");
                    pinyinStrBuilder.append(outPuts[0]).append(" ");
                } else {
                    pinyinStrBuilder.append(Character.toString(s));
                }
            }

        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Any exception ends the loop, and the syllables built so far are still returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //由于存在空格Builder的length大于等于1时才进行charAt()
        if ( pinyinStrBuilder.length() > 0 && pinyinStrBuilder.charAt(pinyinStrBuilder.length() - 1) == ' ') {
            // Drops the single space left after a final Chinese syllable, so "你好" yields "nǐ hǎo"
            // rather than "nǐ hǎo ".
            pinyinStrBuilder.deleteCharAt(pinyinStrBuilder.length() - 1);
        }
        return pinyinStrBuilder.toString();
    }

    /**
     * Fills mDrawTextList with columns of characters for vertical text. The sysTextSize argument
     * is the ratio of text size to line height passed in by layoutText. Dividing the paint's text
     * size by it gives mTextHeight, the line height in frame units, which serves as both the
     * column width and the character pitch.
     */
    private void layoutVerticalText(float sysTextSize, TextEntity.AreaTextEntity detPiece) {
        if (detPiece.mTextPaint == null) {
            detPiece.mTextPaint = new TextPaint();
        }
        float textSize = detPiece.mTextPaint.getTextSize();
        detPiece.mTextHeight = textSize / sysTextSize;
        float frameWidth = detPiece.contentFrame.width();
        float frameHeight = detPiece.contentFrame.height();
        // Number of columns that fit across the frame; the 0.03 slack lets a quotient such as
        // 2.999, caused by float rounding, count as 3.
        int realTextLine = (int) (0.03f + frameWidth / detPiece.mTextHeight);
        // Number of characters that fit down one column, with the same slack.
        int maxTextCount = (int) (0.03f + frameHeight / detPiece.mTextHeight);
        if (detPiece.mDrawTextList != null) {
            detPiece.mDrawTextList.clear();
        }

        // An empty piece is laid out with its default text instead.
        String text = TextUtils.isEmpty(detPiece.text) ? detPiece.getDefaultShowText() : detPiece.text;
        if (!TextUtils.isEmpty(text)) {
            // Cells the text needs at the current height, compared below with columns × characters
            // per column.
            int totalWrapLength = measureWrappedLength(text, maxTextCount);
            if (totalWrapLength > 0) {
                //如果当前组件区域虽然够所有文字画，但每行字数（区域高度）不够，
                //则按照感觉适当增加每行字数（减小字体尺寸）
                if (totalWrapLength > realTextLine * maxTextCount && (textSize != detPiece.minTextHeight * sysTextSize)) {
                    // Reached when the wrapped length exceeds the grid and the text is not already
                    // at its minimum size. The first guess treats each character as a square, so
                    // height = sqrt(area / cells). The loop then lowers the size by 0.1 per pass,
                    // recomputing the grid and the wrapped length, until the text fits or the
                    // minimum is reached. Example: a 300×300 frame with 12 plain characters at
                    // height 100 gives a 3×3 grid, and 12 > 9. The guess of about 86.6 still gives
                    // 3×3, so shrinking goes on until the height falls to about 75, where a 4×4
                    // grid holds them.
                    float newTextSize = (float) (Math.sqrt(frameHeight * frameWidth / totalWrapLength) * sysTextSize);
                    newTextSize = Math.max(newTextSize, detPiece.minTextHeight * sysTextSize);
                    do {
                        detPiece.mTextHeight = newTextSize / sysTextSize;
                        realTextLine = (int) (0.03f + frameWidth / detPiece.mTextHeight);
                        maxTextCount = (int) (0.03f + frameHeight / detPiece.mTextHeight);
                        if (measureWrappedLength(text, maxTextCount) <= realTextLine * maxTextCount) {
                            break;
                        }
                        newTextSize -= 0.1f;
                        if (newTextSize <= detPiece.minTextHeight * sysTextSize) {
                            newTextSize = detPiece.minTextHeight * sysTextSize;
                            break;
                        }
                    } while (true);
                    detPiece.mTextPaint.setTextSize(newTextSize);
                }
                // Offsets the baseline by the font's top, so a glyph drawn at a cell's top edge
                // stays inside the cell.
                detPiece.mTextBaseLine = -detPiece.mTextPaint.getFontMetrics().top;
                int colCount = 0;
                int wordPos = 0;
                // Cuts the text into columns the same way measureWrappedLength counts them. A full
                // column is emitted every maxTextCount characters, and a newline closes a partial
                // column. A newline at the start, at the end or after another newline adds an
                // empty column. The loop stops once mMaxTextLine columns exist, which can leave
                // the rest of the text unlisted.
                for (; wordPos < text.length(); ++wordPos) {
                    if (text.charAt(wordPos) != '\n') {
                        ++colCount;
                        if (colCount == maxTextCount) {
                            detPiece.mDrawTextList.add(text.substring(wordPos + 1 - colCount, wordPos + 1));
                            if (detPiece.mDrawTextList.size() >= detPiece.mMaxTextLine) {
                                colCount = 0;
                                break;
                            }
                            colCount = 0;
                        }
                    } else {
                        if (colCount > 0) {
                            detPiece.mDrawTextList.add(text.substring(wordPos - colCount, wordPos));
                            if (detPiece.mDrawTextList.size() >= detPiece.mMaxTextLine) {
                                colCount = 0;
                                break;
                            }
                            colCount = 0;
                        }
                        if (wordPos == 0) {
                            detPiece.mDrawTextList.add("");
                            if (detPiece.mDrawTextList.size() >= detPiece.mMaxTextLine) {
                                break;
                            }
                        } else if (wordPos > 0) {
                            if (wordPos == text.length() - 1) {
                                detPiece.mDrawTextList.add("");
                                if (detPiece.mDrawTextList.size() >= detPiece.mMaxTextLine) {
                                    break;
                                }
                            } else if (text.charAt(wordPos - 1) == '\n') {
                                detPiece.mDrawTextList.add("");
                                if (detPiece.mDrawTextList.size() >= detPiece.mMaxTextLine) {
                                    break;
                                }
                            }
                        }
                    }

                }

                // Emits the final unfinished column unless the column limit was already reached.
                // Example: "abcde" with three characters per column gives "abc" and then "de".
                if (colCount > 0 && detPiece.mDrawTextList.size() < detPiece.mMaxTextLine) {
                    detPiece.mDrawTextList.add(text.substring(wordPos - colCount, wordPos));
                }
            }
        }
    }

    /**
     * Sizes the first editable piece of an entity with no background bitmap. Single-line text that
     * converts to different pinyin gets the pinyin layout; anything else is wrapped in a fixed
     * 900×900 frame whose height is then cut down to the lines used. Either path overwrites
     * contentFrame and copies the frame size into the entity's width and height, so this must run
     * before drawing or hit-testing such an entity.
     */
    private void prepareTextLayout(TextEntity textEntity, final TextEntity.AreaTextEntity newPiece, boolean isEmpty, Context context) {

        // Nothing to lay out when the piece is missing or has neither text nor default text.
        if (newPiece == null || (newPiece.getDefaultShowText() == null && newPiece.text == null)) {
            return;
        }

        String piecedText = TextUtils.isEmpty(newPiece.text) ? newPiece.getDefaultShowText() : newPiece.text;
        if (piecedText == null) {
            return;
        }
        //这里进行分行操作 开始
        List<String> lines = new ArrayList<>();
        // Scanner drops the empty line after a trailing newline, so one is added back below.
        // Example: "ab\n" gives "ab" and "", two lines, which keeps pinyin off for that text.
        Scanner scanner = new Scanner(piecedText);
        while (scanner.hasNextLine()) {
            lines.add(scanner.nextLine());
        }
        scanner.close();
        if ((piecedText.length() > 0 && piecedText.charAt(piecedText.length() - 1) == '\n')) {
            lines.add("");
        }
        //这里进行分行操作 结束
        if (showPinyin && lines.size() == 1) {
            // Pinyin is used only for single-line text whose conversion differs from the trimmed
            // text, that is, text holding at least one character in the converted range. Example:
            // "abc" converts to "abc" and stays plain.
            newPiece.mPinyinWords = convertToPinyin(piecedText);

            if (!TextUtils.isEmpty(newPiece.mPinyinWords)) {
                if (!newPiece.mPinyinWords.equals(piecedText.trim())) {
                    newPiece.mIsNeedShowPinyin = true;
                } else {
                    newPiece.mIsNeedShowPinyin = false;
                }
            } else {
                newPiece.mIsNeedShowPinyin = false;
            }
        } else {
            newPiece.mIsNeedShowPinyin = false;
        }

        if (newPiece.mIsNeedShowPinyin) {
            layoutPinyinText(textEntity, newPiece);
        } else {
            // Plain path: a 900×900 frame with a line height between 100 (a ninth of the frame)
            // and 50, and a margin of a quarter line height (25) above and below.
            newPiece.contentFrame = new RectF(0f, 0f, 900f, 900f);
            newPiece.maxTextHeight = newPiece.contentFrame.height() / 9;
            newPiece.minTextHeight = newPiece.maxTextHeight / 2f;
            int textMargin = (int) (0.25f * newPiece.maxTextHeight);
            layoutText(newPiece);
            // The line count is clamped to 1..9, and the frame bottom is set to that many ninths
            // of 900 plus both margins. Example: two lines give 2/9 × 900 + 50 = 250, so the
            // entity becomes 900×250. At nine or more lines the frame stays 900 high.
            float lineCount = Math.max(1, Math.min(9, newPiece.mDrawTextList.size()));
            if (lineCount != 9) {
                newPiece.contentFrame.bottom = lineCount / 9f * 900f + textMargin * 2;
            }
            textEntity.width = newPiece.contentFrame.width();
            textEntity.height = newPiece.contentFrame.height();
        }
    }

    /**
     * True only for an entity with no background bitmap and at least one editable piece; null
     * gives false.
     */
    public static boolean hasUserEditableText(@Nullable TextEntity textEntity) {
        boolean result = false;
        if (textEntity != null) {
            if (textEntity.backgroundBitmap == null && textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Fills mDrawTextList with horizontal lines and shrinks the text until the lines fit the frame
     * height or the minimum size is reached. As in the vertical pass, sysTextSize is the
     * size-to-line-height ratio, so mTextHeight is the line height in frame units. realTextLine is
     * how many such lines fit the frame height, kept as a fraction.
     */
    private void layoutHorizontalText(float sysTextSize, TextEntity.AreaTextEntity detPiece) {
        if (detPiece.mTextPaint == null) {
            detPiece.mTextPaint = new TextPaint();
        }
        float currentTextSize = detPiece.mTextPaint.getTextSize();
        detPiece.mTextHeight = currentTextSize / sysTextSize;
        // Baseline offset for the top of the first line; it is recomputed on each recursive pass
        // because the size changes.
        detPiece.mTextBaseLine = -detPiece.mTextPaint.getFontMetrics().top;
        float realTextLine = detPiece.contentFrame.height() / detPiece.mTextHeight;
        if (detPiece.mDrawTextList != null) {
            detPiece.mDrawTextList.clear();
        }

        String piecedText;

        piecedText = TextUtils.isEmpty(detPiece.text) ? detPiece.getDefaultShowText() : detPiece.text;

        if (!TextUtils.isEmpty(piecedText)) {
            List<String> lines = new ArrayList<>();
            // Same split as in prepareTextLayout: Scanner loses a trailing empty line, so it is
            // appended.
            Scanner scanner = new Scanner(piecedText);
            while (scanner.hasNextLine()) {
                lines.add(scanner.nextLine());
            }
            scanner.close();
            if ((piecedText.charAt(piecedText.length() - 1) == '\n')) {
                lines.add("");
            }
            int index = 0;
            // Each source line is broken at the frame width with breakText, giving one entry per
            // piece, and an empty source line still takes one entry. index counts entries, and
            // both loops stop at mMaxTextLine, so text past that limit is not listed.
            for (String subText : lines) {
                if (!TextUtils.isEmpty(subText)) {
                    int count = subText.length();
                    int start = 0;
                    while (start < count) {
                        int subIndex = detPiece.mTextPaint.breakText(subText, start, count,
                                true, detPiece.contentFrame.width(), null);
                        detPiece.mDrawTextList.add(subText.substring(start, start + subIndex));
                        start += subIndex;
                        index++;
                        if (index >= detPiece.mMaxTextLine) {
                            break;
                        }
                    }
                } else {
                    detPiece.mDrawTextList.add(subText);
                    index++;
                }
                if (index >= detPiece.mMaxTextLine) {
                    break;
                }
            }
            // Measured only for the debug log below.
            float textTotalWidth = detPiece.mTextPaint.measureText(piecedText);
            Debug.log("gwtest", "textSize:" + currentTextSize + ",textTotalWidth:" + textTotalWidth
                    + ",textHeight:" + detPiece.mTextHeight + ",realTextLine:" + index + ",maxTextLine:" + realTextLine);

            // More lines than fit (with 0.03 slack) triggers a smaller size. linePecent is the
            // target number of lines for the frame height. One surplus line adds 0.1; otherwise
            // the surplus is integer-divided by 3 and held between 0.5 and 4. Example: height 300
            // at line height 100 fits 3.0 lines. Five lines give a surplus of 2, and 2/3 is 0,
            // raised to 0.5, so the target is 3.5 lines and the new line height is about 85.7.
            if ((index > (int) (realTextLine + 0.03f))) {
                float linePecent;
                int diffIndex = index - (int) realTextLine;
                if (diffIndex > 1) {
                    linePecent = realTextLine + Math.max(Math.min(diffIndex / 3, 4), 0.5f);
                } else {
                    linePecent = realTextLine + 0.1f;
                }
                // The new size is the frame height divided over linePecent lines, converted back
                // to a text size, and never below the minimum line height.
                float curTextSize = Math.max(detPiece.contentFrame.height() * 1f / linePecent * sysTextSize,
                        detPiece.minTextHeight * sysTextSize);
                Debug.log("gwtest", "currentTextSize:" + currentTextSize + "nextTextSize:" + curTextSize);
                // The recursive call re-wraps at the new size. Recursion stops when the lines fit
                // or the computed size equals the current one, as happens once the minimum is
                // reached.
                if (curTextSize != currentTextSize) {
                    detPiece.mTextPaint.setTextSize(curTextSize);
                    layoutHorizontalText(sysTextSize, detPiece);
                }
            }

        }
    }

    /**
     * Picks one text size at which both the single line of text and its pinyin, drawn at 0.8 times
     * that size, fit within a width of 900. It then sets a 900-wide frame tall enough for both
     * lines. Measuring is done at size 100, and the other sizes are scaled from those
     * measurements.
     */
    private void layoutPinyinText(TextEntity textEntity, TextEntity.AreaTextEntity detPiece) {
        //拼音文字布局
        if (detPiece == null || (TextUtils.isEmpty(detPiece.getDefaultShowText())
                && TextUtils.isEmpty(detPiece.text)) ||
                TextUtils.isEmpty(detPiece.mPinyinWords)) {
            // Needs text or default text, and a non-empty pinyin string.
            return;
        }
        detPiece.contentFrame = new RectF(0f, 0f, 900f, 200f);

        String piecedText = TextUtils.isEmpty(detPiece.text) ? detPiece.getDefaultShowText() : detPiece.text;

        if (TextUtils.isEmpty(piecedText)) {
            return;
        }
        if (detPiece.mTextPaint == null) {
            detPiece.mTextPaint = new TextPaint();
        }
        // 设置一个大点的字体尺寸
        float bigSize = 100f;
        detPiece.mTextPaint.setTextSize(bigSize);
        float currentTextSize = detPiece.mTextPaint.getTextSize();
        Paint.FontMetrics fontMetrics = detPiece.mTextPaint.getFontMetrics();
        // Ratio of text size to line height (bottom − top) at size 100. Dividing a size by it
        // gives that size's line height, so textHeight and pinyinHeight are both the line height
        // at size 100.
        float builder = currentTextSize / (fontMetrics.bottom - fontMetrics.top);
        float textWidth = detPiece.mTextPaint.measureText(piecedText);
        float textHeight = currentTextSize / builder;
        float pinyinWidth = detPiece.mTextPaint.measureText(detPiece.mPinyinWords);
        float pinyinHeight = currentTextSize / builder;

        //原文字所占比例
        float textRatio = textWidth / 900f;
        // The text's share of the frame is the larger of its width over 900 and its line height
        // over 100, so short text is bounded by height and long text by width.
        float textSizeRatio = textHeight / bigSize;
        if (!(textRatio > textSizeRatio)) {
            textRatio = textSizeRatio;
        }

        //拼音所占比例（拼音尺寸为原文字的 0.8 倍）
        float pinYinRatio = 0.8f * pinyinWidth / 900f;
        // Same ratios for the pinyin at 0.8 times the size.
        float pinYinSizeRatio = 0.8f * pinyinHeight / bigSize;

        float newTextSize;

        // Whichever of text and pinyin needs more room sets the size. On the text path, the size
        // is scaled so the larger ratio becomes 1, then lowered by 0.1 at a time until the text
        // measures 900 or less. Example: if the line height at size 100 were 120 and the text
        // short, the height ratio of 1.2 wins. The first try is then 120 / 1.2 × (100/120) ≈ 83.3,
        // giving a line height of 100.
        if (!(textRatio < pinYinRatio) && !(textRatio < pinYinSizeRatio)) {
            //按原文字缩放
            float tryTextSize = textHeight / textRatio * builder;
            do {
                detPiece.mTextPaint.setTextSize(tryTextSize);
                newTextSize = tryTextSize;
                if (detPiece.mTextPaint.measureText(piecedText) <= 900f) {
                    break;
                }
                tryTextSize -= 0.1f;
            } while (true);
        } else {
            //按拼音缩放
            float maxPinyinRatio = pinYinRatio > pinYinSizeRatio ? pinYinRatio : pinYinSizeRatio;
            // Pinyin path: the pinyin size is chosen the same way and lowered until the pinyin
            // fits in 900. The text size is that pinyin size divided by 0.8.
            float pinyinTextSize = 0.8f * pinyinHeight / maxPinyinRatio * builder;
            do {
                detPiece.mTextPaint.setTextSize(pinyinTextSize);
                if (detPiece.mTextPaint.measureText(detPiece.mPinyinWords) <= 900f) {
                    newTextSize = pinyinTextSize / 0.8f;
                    break;
                }
                pinyinTextSize -= 0.1f;
            } while (true);
        }
        //得到了最终文字的size，将值赋值回去
        detPiece.mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Applies the final size with centered alignment, since drawPinyinText draws both lines at
        // the frame's center x.
        detPiece.mTextPaint.setTextSize(newTextSize);
        // Shadow blur is 9% and vertical offset 4% of the text size, so size 80 gives 7.2 and 3.2.
        if (detPiece.showShadow) {
            float shadowValue = 0.09f * newTextSize;
            float offsetValue = 0.04f * newTextSize;
            detPiece.mTextPaint.setShadowLayer(shadowValue, 0, offsetValue, detPiece.shadowColor);
        } else {
            detPiece.mTextPaint.setShadowLayer(3f, 2f, 2f, 0x00FF00FF);
        }
        // Frame height is 1.9 line heights at the new size, which holds the text line plus the
        // smaller pinyin line drawn below it. In the example above that is 100 × 1.9 = 190. The
        // entity takes the frame's size.
        detPiece.contentFrame = new RectF(0f, 0f, 900f, newTextSize / builder * 1.9f);
        textEntity.width = detPiece.contentFrame.width();
        textEntity.height = detPiece.contentFrame.height();
    }

    /**
     * Checks the first editable piece's shown text (its text, or its default text when empty);
     * returns false for a null entity, an entity with a background bitmap, or one with no editable
     * pieces.
     */
    public static boolean isFirstPieceSingleChineseLine(@Nullable TextEntity textEntity) {
        boolean result = false;
        if (textEntity != null) {
            if (textEntity.backgroundBitmap == null && textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                TextEntity.AreaTextEntity textPiece = textEntity.userOptEditableTextPieces.get(0);
                String text = TextUtils.isEmpty(textPiece.text) ? textPiece.getDefaultShowText() : textPiece.text;
                result = isSingleChineseLine(text);
            }
        }
        return result;
    }

    public static boolean isSingleChineseLine(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // 含有换行符则不是单行
        if (text.matches(".*[\n].*")) {
            return false;
        }

        // The whole-string match needs every character around the Chinese character to match '.',
        // which excludes line terminators. So this check also fails for text containing any kind
        // of line break. True therefore means no line terminator and at least one character in
        // U+4E00 to U+9FA5. Example: "a你b" is true, while "abc" and "你\n好" are false.
        if (text.matches(".*[\u4E00-\u9FA5].*")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first editable piece whose frame contains the touch, or −1 if none
     * does. The touch is mapped from view to entity coordinates by undoing drawTextEntity's
     * fit-and-center scaling. Frames are mirrored when the entity is flipped, and each is widened
     * by 2dp on every side before testing. Also returns −1 for a null event, a non-positive view
     * size, an entity with no size, or one with no editable pieces.
     */
    public int findTouchedPieceIndex(final TextEntity textEntity, MotionEvent event, int targetWidth, int targetHeight) {
        if (event != null && targetWidth > 0 && targetHeight > 0) {
            if (textEntity == null || textEntity.width <= 0 || textEntity.height <= 0) {
                return -1;
            }
            if (textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0) {
                return -1;
            }
            float tx = event.getX();
            float ty = event.getY();
            // The smaller ratio is the drawing scale; the other axis is centered, so its offset is
            // removed after scaling back. Example: an entity of 900×250 in a 450×450 view gives
            // ratios 0.5 and 1.8. A touch at (225, 225) maps to x 450 and y = 450 − (900 − 250) /
            // 2 = 125.
            float xRatio = targetWidth * 1f / textEntity.width;
            float yRatio = targetHeight * 1f / textEntity.height;
            float pointX, pointY;
            if (xRatio < yRatio) {
                pointX = tx / xRatio;
                pointY = ty / xRatio - (targetHeight / xRatio - textEntity.height) / 2f;
            } else {
                pointX = tx / yRatio - (targetWidth / yRatio - textEntity.width) / 2f;
                pointY = ty / yRatio;
            }

            // Pieces are tested in list order, so where widened frames overlap, the lower index
            // wins.
            for (int i = 0; i < textEntity.userOptEditableTextPieces.size(); i++) {
                final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(i);
                RectF frameRect;
                if (textEntity.isUserOptHorizontalFlip && detPiece.contentFrame != null) {
                    frameRect = flipRectHorizontally(detPiece.contentFrame, textEntity.width);
                } else {
                    frameRect = detPiece.contentFrame;
                }
                if (frameRect != null) {
                    float offset = DensityUtils.dip2fpx(2f);
                    // Empty or inverted frames are skipped. After widening, the left and top edges
                    // are inclusive and the right and bottom edges exclusive.
                    if (frameRect.left < frameRect.right && frameRect.top < frameRect.bottom) {
                        //允许上下左右各扩展2dp的范围
                        if (pointX >= frameRect.left - offset && pointX < frameRect.right + offset) {
                            if (pointY >= frameRect.top - offset && pointY < frameRect.bottom + offset) {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        return -1;

    }

    /**
     * Returns a new rect mirrored across the vertical center line of a width of viewWidth; the
     * input is not modified. Example: left 100, right 300 in a width of 900 becomes left 600,
     * right 800.
     */
    public RectF flipRectHorizontally(RectF rect, float viewWidth) {
        float tempR = rect.right;
        float tempL = rect.left;
        RectF flipRect = new RectF(viewWidth - tempR, rect.top, viewWidth - tempL, rect.bottom);
        return flipRect;
    }

    /**
     * Draws the single text line centered on the frame's center x, spanning from y 0 down to one
     * line height, then the pinyin at 0.8 times the size directly below it. The y positions are
     * measured from 0 rather than from contentFrame.top, matching the frame at the origin that
     * layoutPinyinText sets.
     */
    public void drawPinyinText(Canvas canvas, TextEntity.AreaTextEntity detPiece) {
        String piecedText = TextUtils.isEmpty(detPiece.text) ? detPiece.getDefaultShowText() : detPiece.text;
        if (TextUtils.isEmpty(piecedText) || detPiece.contentFrame == null) {
            return;
        }
        if (detPiece.mTextPaint == null) {
            detPiece.mTextPaint = new TextPaint();
        }
        float currentTextSize = detPiece.mTextPaint.getTextSize();
        float pinyinTextSize = currentTextSize * 0.8f;
        Paint.FontMetrics fontMetrics = detPiece.mTextPaint.getFontMetrics();
        float textHeight = (fontMetrics.bottom - fontMetrics.top);
        // lineHeight works out to bottom − top of the current paint, the same line height used for
        // layoutPinyinText's frame. The baseline is placed so the glyph top sits at 0 and the
        // descent ends at lineHeight.
        float builder = currentTextSize / textHeight;
        float lineHeight = currentTextSize / builder;
        Paint.FontMetrics fontMetrics1 = detPiece.mTextPaint.getFontMetrics();
        float baseLine = lineHeight - Math.abs(fontMetrics1.bottom);
        canvas.drawText(piecedText, detPiece.contentFrame.centerX(), baseLine, detPiece.mTextPaint);

        // The pinyin paint copies the text paint, including its centered alignment, color and
        // typeface, and replaces only the size and the shadow.
        TextPaint pinyinPaint = new TextPaint(detPiece.mTextPaint);
        pinyinPaint.setTextSize(pinyinTextSize);
        if (detPiece.showShadow) {
            float shadowValue = 0.09f * pinyinTextSize;
            float offsetValue = 0.04f * pinyinTextSize;
            pinyinPaint.setShadowLayer(shadowValue, 0, offsetValue, detPiece.shadowColor);
        } else {
            pinyinPaint.setShadowLayer(3f, 2f, 2f, 0x00FF00FF);
        }
        Paint.FontMetrics fontMetrics2 = pinyinPaint.getFontMetrics();
        // The pinyin baseline is placed one font top below lineHeight, so the pinyin's top meets
        // the bottom of the text line.
        float pinyinTextBaseLine = lineHeight + Math.abs(fontMetrics2.top);
        // A null pinyin string is drawn as empty.
        if (detPiece.mPinyinWords == null) {
            detPiece.mPinyinWords = "";
        }
        canvas.drawText(detPiece.mPinyinWords, detPiece.contentFrame.centerX(), pinyinTextBaseLine, pinyinPaint);

    }

    /**
     * Draws the lines in mDrawTextList inside the piece's frame, mirrored across the entity width
     * when flipped. It needs the frame and paint set by prepareAllPieces and layoutText. It uses
     * mTextHeight and mTextBaseLine from the last layout, so any style change that alters size
     * must be followed by a layout before drawing.
     */
    public void drawTextPiece(Canvas canvas, final TextEntity textEntity, final TextEntity.AreaTextEntity detPiece) {
        if (canvas == null || detPiece == null || detPiece.contentFrame == null || detPiece.mTextPaint == null) {
            return;
        }
        RectF destFrameRect;
        if (textEntity.isUserOptHorizontalFlip) {
            destFrameRect = flipRectHorizontally(detPiece.contentFrame, textEntity.width);
        } else {
            destFrameRect = detPiece.contentFrame;
        }
        float frameWidth = destFrameRect.width();
        float frameHeight = destFrameRect.height();
        float formatX = destFrameRect.left;
        float formatY = destFrameRect.top;
        if (detPiece.isVerticalText) {
            // Vertical text: columns run left to right, or right to left when isOrientationRTL,
            // mTextHeight apart; pointX starts at the frame's leading edge.
            float pointX = detPiece.isOrientationRTL ? formatX + frameWidth : formatX;
            float lastLineX;
            float textWidth = detPiece.mDrawTextList.size() * detPiece.mTextHeight;
            // lastLineX is the x of the first column, placed by align and isOrientationRTL to work
            // with the paint alignment that layoutText sets from the same align value. Example,
            // left to right with align 1: a frame width of 300 with two columns of 100 puts the
            // first column at left + 100 and the second at left + 200. Centered glyphs there span
            // 50 to 250.
            switch (detPiece.align) {
                case 0:
                    lastLineX = pointX;
                    if (detPiece.isOrientationRTL) {
                        lastLineX = formatX + textWidth - detPiece.mTextHeight;
                    }
                    break;
                case 1:
                    if (detPiece.isOrientationRTL) {
                        lastLineX = formatX + (frameWidth + textWidth) / 2f - detPiece.mTextHeight / 2f;
                    } else {
                        lastLineX = pointX + ((frameWidth - textWidth) / 2f + detPiece.mTextHeight / 2f);
                    }
                    break;
                case 2:
                    lastLineX = pointX;
                    if (!detPiece.isOrientationRTL) {
                        lastLineX += (frameWidth - textWidth + detPiece.mTextHeight);
                    }
                    break;
                default:
                    lastLineX = pointX;
                    break;
            }

            // Keeps the first column from starting past the frame's leading edge: not beyond the
            // right edge for right-to-left text, and not before the left edge otherwise.
            if (detPiece.isOrientationRTL) {
                if (lastLineX > formatX + frameWidth) {
                    lastLineX = formatX + frameWidth;
                }
            } else {
                if (lastLineX < formatX) {
                    lastLineX = formatX;
                }
            }
            float subLineX = 0f;
            for (String lineText : detPiece.mDrawTextList) {
                float lastLineY = formatY;
                float subLineY = 0;
                if (lineText == null) {
                    lineText = "";
                }
                int lineTextLength = lineText.length();
                float textHeight = lineTextLength * detPiece.mTextHeight;
                // Each column is aligned on its own by verticalAlign: 0 top, 1 middle, 2 bottom. A
                // column's height is its character count × mTextHeight, and a column taller than
                // the frame is pinned to the top.
                switch (detPiece.verticalAlign) {
                    case 1:
                        lastLineY += (frameHeight - textHeight) / 2;
                        break;
                    case 2:
                        lastLineY += (frameHeight - textHeight);
                        break;
                    default:
                        break;
                }
                if (lastLineY < formatY) {
                    lastLineY = formatY;
                }
                // Characters are drawn one at a time down the column. The column x moves by
                // mTextHeight per column, to the left for right-to-left text.
                for (int pos = 0; pos < lineText.length(); pos++) {
                    char cw = lineText.charAt(pos);
                    float drawX = detPiece.isOrientationRTL ? lastLineX - subLineX : lastLineX + subLineX;
                    float drawY = lastLineY + subLineY + detPiece.mTextBaseLine;
                    canvas.drawText(String.valueOf(cw), drawX, drawY, detPiece.mTextPaint);
                    subLineY += detPiece.mTextHeight;
                }
                subLineX += detPiece.mTextHeight;
            }
        } else {
            // Horizontal text: the block height is lines × mTextHeight truncated to an integer,
            // then aligned by verticalAlign and pinned to the top if taller than the frame.
            float baseLine = (int) (detPiece.mDrawTextList.size() * detPiece.mTextHeight);
            float curTextHeight = formatY;
            switch (detPiece.verticalAlign) {
                case 1:
                    curTextHeight += (frameHeight - baseLine) / 2;
                    break;
                case 2:
                    curTextHeight += (frameHeight - baseLine);
                    break;
                default:
                    break;
            }
            if (curTextHeight < formatY) {
                curTextHeight = formatY;
            }

            // The x anchor moves to the center or right edge to match the CENTER or RIGHT paint
            // alignment that layoutText sets for align 1 and 2.
            switch (detPiece.align) {
                case 1:
                    formatX += frameWidth / 2f;
                    break;
                case 2:
                    formatX += frameWidth;
                    break;
                default:
                    break;
            }
            int lineOffset = 0;
            for (String lineText : detPiece.mDrawTextList) {
                if (lineText == null) {
                    lineText = "";
                }
                float drawX = formatX;
                float drawY = lineOffset + curTextHeight + detPiece.mTextBaseLine;
                canvas.drawText(lineText, drawX, drawY, detPiece.mTextPaint);
                // Line offsets are truncated to whole units after each step, so at an mTextHeight
                // of 85.7 the lines sit at 0, 85 and 170.
                lineOffset = (int) (lineOffset + detPiece.mTextHeight);
            }
        }
    }


    /**
     * Lays out one piece in its current contentFrame. It sets the paint alignment, settles the
     * line-height range and sets the text size to the largest line height. It then runs the
     * horizontal or vertical pass, which may shrink the size, and finally applies the shadow for
     * the resulting size. Returns early for a null piece or frame, or a frame with no width or
     * height.
     */
    public void layoutText(final TextEntity.AreaTextEntity detPiece) {
        if (detPiece == null || detPiece.contentFrame == null) {
            return;
        }
        if (detPiece.mTextPaint == null) {
            detPiece.mTextPaint = new TextPaint();
        }
        float textAreaWidth = detPiece.contentFrame.width();
        float textAreaHeight = detPiece.contentFrame.height();
        if (textAreaWidth <= 0f || textAreaHeight <= 0f) {
            return;
        }
        // align 0, 1 and 2 map to LEFT, CENTER and RIGHT; other values keep the paint's current
        // alignment.
        switch (detPiece.align) {
            case 0:
                detPiece.mTextPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                detPiece.mTextPaint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                detPiece.mTextPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                break;
        }
        // Unset bounds default to the frame height for the maximum and half of the maximum for the
        // minimum.
        if (detPiece.maxTextHeight <= 0f) {
            detPiece.maxTextHeight = textAreaHeight;
        }
        if (detPiece.minTextHeight <= 0f) {
            detPiece.minTextHeight = detPiece.maxTextHeight / 2;
        }
        float sysTextSize = detPiece.mTextPaint.getTextSize();
        Paint.FontMetrics fontMetrics = detPiece.mTextPaint.getFontMetrics();
        // builder is measured at whatever size the paint has. Multiplying a line height by it
        // gives the text size that produces that line height, as long as line height grows in
        // proportion to size. Example: a size of 12 with a line height of 14 gives 0.857, so a
        // line height of 100 needs a size of about 85.7.
        float textHeight = (fontMetrics.bottom - fontMetrics.top);
        //获取文字尺寸和文字实质大小的比值
        float builder = sysTextSize / textHeight;
        // The maximum line height may not exceed the frame's span across the lines: the width for
        // vertical text, the height for horizontal. The minimum is scaled by the same factor.
        // Example: a bound of 900 in a 300-high horizontal frame becomes 300, and a minimum of 450
        // becomes 150.
        if (detPiece.isVerticalText) {
            if (detPiece.maxTextHeight > textAreaWidth) {
                detPiece.minTextHeight *= (textAreaWidth / detPiece.maxTextHeight);
                detPiece.maxTextHeight = textAreaWidth;
            }
        } else {
            if (detPiece.maxTextHeight > textAreaHeight) {
                detPiece.minTextHeight *= (textAreaHeight / detPiece.maxTextHeight);
                detPiece.maxTextHeight = textAreaHeight;
            }
        }

        // The minimum is also capped at the maximum.
        if (detPiece.minTextHeight > detPiece.maxTextHeight) {
            detPiece.minTextHeight = detPiece.maxTextHeight;
        }
        // mMaxTextLine is how many lines of the minimum height fit, with 0.03 slack; a 900-high
        // frame with a minimum of 50 allows 18.
        if (detPiece.isVerticalText) {
            detPiece.mMaxTextLine = (int) (0.03f + textAreaWidth / detPiece.minTextHeight);
        } else {
            detPiece.mMaxTextLine = (int) (0.03f + textAreaHeight / detPiece.minTextHeight);
        }
        // Layout starts at the largest size, and the passes can only reduce it.
        detPiece.mTextPaint.setTextSize(detPiece.maxTextHeight * builder);
        long startTime = System.currentTimeMillis();
        try {
            if (detPiece.isVerticalText) {
                layoutVerticalText(builder, detPiece);
            } else {
                layoutHorizontalText(builder, detPiece);
            }
        } catch (Exception e) {
            // If wrapping throws, the error is logged and the shadow update below is skipped.
            Debug.logThrowable("gwtest", e);
            return;
        }
        float textSize = detPiece.mTextPaint.getTextSize();
        // The shadow is re-applied for the final size: a 9% blur and a 4% downward offset when
        // shown, otherwise a fixed 3-pixel layer with a constant color.
        if (detPiece.showShadow) {
            float shadowValue = 0.09f * textSize;
            float offsetValue = 0.04f * textSize;
            detPiece.mTextPaint.setShadowLayer(shadowValue, 0, offsetValue, detPiece.shadowColor);
        } else {
            detPiece.mTextPaint.setShadowLayer(3f, 2f, 2f, 0x00FF00FF);
        }
        Debug.log("gwtest", "total Time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Applies an opacity, given as a percentage, to an editable piece's text and shadow. Text
     * alpha is progress/100 × 255 and shadow alpha progress/100 × 143, both truncated, and the
     * shadow color's RGB is kept; 50 gives 127 and 71. The shadow layer is set again because the
     * paint holds the color passed at the last setShadowLayer call. Out-of-range indexes are
     * ignored, and exceptions are printed and swallowed.
     */
    public void setTextAlpha(TextEntity textEntity, int pieceIndex, int progress) {
        try {
            if (textEntity == null || textEntity.userOptEditableTextPieces == null || pieceIndex < 0) {
                return;
            }
            if (pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
                return;
            }

            final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);

            if (detPiece.mTextPaint == null) {
                detPiece.mTextPaint = new TextPaint();
            }
            int alpha = (int) (progress * 1f / 100f * 255f);
            detPiece.mTextPaint.setAlpha(alpha);
            int shadowAlpha = (int) (progress * 1f / 100f * 143f);
            detPiece.shadowColor = (detPiece.shadowColor & 0xFFFFFF) | (shadowAlpha << 24);
            float textSize = detPiece.mTextPaint.getTextSize();
            if (!detPiece.showShadow) {
                detPiece.mTextPaint.setShadowLayer(3f, 2f, 2f, 0x00FF00FF);
                return;
            }
            float shadowValue = 0.09f * textSize;
            float offsetValue = 0.04f * textSize;
            detPiece.mTextPaint.setShadowLayer(shadowValue, 0, offsetValue, detPiece.shadowColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the font of an editable piece and lays it out again, since glyph widths change the
     * wrapping. Entities without a background bitmap go through layoutTextPiece, which replaces
     * the frame; the others are re-wrapped in their existing frame by layoutText. A piece without
     * a paint gets no typeface but is still laid out.
     */
    public void setTextTypeface(TextEntity textEntity, int pieceIndex, Typeface typeface) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null ||
                pieceIndex < 0 || pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
            return;
        }
        final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);
        if (detPiece != null) {
            if (detPiece.mTextPaint != null) {
                detPiece.mTextPaint.setTypeface(typeface);
            }
            if (textEntity.backgroundBitmap == null) {
                getInstance().layoutTextPiece(textEntity, detPiece);
            } else {
                getInstance().layoutText(detPiece);
            }
        }
    }

    /**
     * Toggles fake bold and re-lays out the piece the same way setTextTypeface does; pieces
     * without a paint are left unchanged.
     */
    public void setTextBold(TextEntity textEntity, int pieceIndex, boolean isBold) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null ||
                pieceIndex < 0 || pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
            return;
        }
        final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);
        if (detPiece != null && detPiece.mTextPaint != null) {
            detPiece.mTextPaint.setFakeBoldText(isBold);
            if (textEntity.backgroundBitmap == null) {
                layoutTextPiece(textEntity, detPiece);
            } else {
                layoutText(detPiece);
            }
        }
    }

    /**
     * Draws in a fixed order: images, then uneditable text, then editable text, so later layers
     * cover earlier ones. Image bitmaps are stretched into their frames and mirrored across the
     * entity width when flipped. Editable pieces flagged for pinyin are drawn with drawPinyinText.
     */
    public void drawAllPieces(final TextEntity textEntity, Canvas canvas) {
        if (textEntity.userOptImagePieces != null) {
            for (TextEntity.AreaStickerEntity imgPiece : textEntity.userOptImagePieces) {
                if (imgPiece.stickerBitmap != null && imgPiece.contentFrame != null) {
                    RectF destFrameRect;
                    if (textEntity.isUserOptHorizontalFlip) {
                        destFrameRect = flipRectHorizontally(imgPiece.contentFrame, textEntity.width);
                    } else {
                        destFrameRect = imgPiece.contentFrame;
                    }
                    canvas.drawBitmap(imgPiece.stickerBitmap, null, destFrameRect, null);
                }
            }
        }
        if (textEntity.userOptUneditableTextPieces != null) {
            for (TextEntity.AreaTextEntity detPiece : textEntity.userOptUneditableTextPieces) {
                drawTextPiece(canvas, textEntity, detPiece);
            }
        }
        if (textEntity.userOptEditableTextPieces != null) {
            for (TextEntity.AreaTextEntity detPiece : textEntity.userOptEditableTextPieces) {
                //根据当前拼音显示状态对样式进行切换
                if (detPiece.mIsNeedShowPinyin) {
                    drawPinyinText(canvas, detPiece);
                } else {
                    drawTextPiece(canvas, textEntity, detPiece);
                }
            }
        }
    }

    /**
     * Draws the entity fitted into a targetWidth × targetHeight area. Scaling by the smaller ratio
     * about the area's center, then translating by half the size difference, gives view x = s·x +
     * (targetWidth − s·width)/2, and likewise for y. This is the same mapping getPieceRects uses
     * and findTouchedPieceIndex reverses. The canvas state is restored afterwards.
     */
    public void drawTextEntity(final TextEntity textEntity, Canvas canvas, int targetWidth, int targetHeight) {
        if (textEntity == null) {
            return;
        }

        int layerId = canvas.save();
        float xRatio = targetWidth * 1f / textEntity.width;
        float yRatio = targetHeight * 1f / textEntity.height;
        float calRatio = Math.min(xRatio, yRatio);
        canvas.scale(calRatio, calRatio, targetWidth / 2f, targetHeight / 2f);
        Debug.log("gwtest", "viewWidth:" + targetWidth + ",viewHeight:" + targetHeight);
        canvas.translate((targetWidth - textEntity.width) / 2f, (targetHeight - textEntity.height) / 2f);
        if (textEntity.backgroundBitmap != null) {
            if (textEntity.isUserOptHorizontalFlip) {
                if (flipMatrix == null) {
                    flipMatrix = new Matrix();
                }
                // The mirrored background is flipped within its own bitmap width, while the pieces
                // are mirrored across the entity width.
                flipMatrix.reset();
                flipMatrix.setScale(-1, 1);
                flipMatrix.postTranslate(textEntity.backgroundBitmap.getWidth(), 0);
                canvas.drawBitmap(textEntity.backgroundBitmap, flipMatrix, null);
            } else {
                canvas.drawBitmap(textEntity.backgroundBitmap, 0, 0, null);
            }
        }
        drawAllPieces(textEntity, canvas);
        canvas.restoreToCount(layerId);
    }


    /**
     * Re-runs prepareTextLayout, the fixed 900-wide or pinyin layout, for one piece using the
     * current showPinyin setting.
     */
    public void layoutTextPiece(final TextEntity textEntity, final TextEntity.AreaTextEntity detPiece) {
        prepareTextLayout(textEntity, detPiece, false, null);
    }

    /**
     * For an entity with no background bitmap and at least one editable piece, stores showPinyin
     * on the shared instance, where it also affects later layouts, and re-lays out the first
     * editable piece. Otherwise nothing changes, including the stored flag.
     */
    public void updateTextLayout(final TextEntity textEntity, boolean showPinyin, boolean isFromEditTextActivity, Context context) {
        if (textEntity != null && textEntity.userOptEditableTextPieces != null
                && textEntity.userOptEditableTextPieces.size() > 0 && textEntity.backgroundBitmap == null) {
            this.showPinyin = showPinyin;
            final TextEntity.AreaTextEntity piece = textEntity.userOptEditableTextPieces.get(0);
            prepareTextLayout(textEntity, piece, isFromEditTextActivity, context);
        }
    }

    /**
     * Sets an editable piece's text and lays the piece out again. Without a background bitmap only
     * index 0 is accepted; with one, any valid index is. Text for index 0 also becomes
     * defaultText. Returns true whenever the text was stored, even if layout threw, since that
     * error is only logged; returns false for a rejected index or null input.
     */
    public boolean setPieceText(final TextEntity textEntity, int pieceIndex, String text) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null ||
                pieceIndex < 0 || pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
            return false;
        }
        if (textEntity.backgroundBitmap != null || pieceIndex == 0) {
            if (pieceIndex == 0) {
                defaultText = text;
            }
            final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);
            detPiece.text = text;
            try {
                if (textEntity.backgroundBitmap == null) {
                    layoutTextPiece(textEntity, detPiece);
                } else {
                    layoutText(detPiece);
                }
            } catch (Throwable throwable) {
                Debug.logThrowable("StickerTextUtils", throwable);
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds paint state for all pieces from their stored fields and lays each one out. It then
     * applies the default text and the fixed-frame layout to the first editable piece. textEntity
     * must not be null. Returns false only for an entity with no background bitmap and no editable
     * pieces.
     */
    public boolean prepareAllPieces(final TextEntity textEntity, String defaultText) {
        // Reads the pinyin setting from the entity and keeps it on the shared instance; an empty
        // defaultText leaves the stored one in place.
        showPinyin = textEntity.isUserOptShowPinyin;
        if (!TextUtils.isEmpty(defaultText)) {
            this.defaultText = defaultText;
        }
        if (textEntity.uneditableTextPieces != null) {
            for (TextEntity.AreaTextEntity detPiece : textEntity.userOptUneditableTextPieces) {
                if (detPiece.mTextPaint == null) {
                    detPiece.mTextPaint = new TextPaint();
                } else {
                    // reset clears the size, alignment, shadow and typeface left from earlier
                    // layouts, so each call starts from the piece's stored color, bold flag and
                    // font.
                    detPiece.mTextPaint.reset();
                }
                detPiece.mTextPaint.setAntiAlias(true);
                detPiece.mTextPaint.setDither(false);
                detPiece.mTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                detPiece.mTextPaint.setFakeBoldText(detPiece.isBold);
                detPiece.mTextPaint.setColor(detPiece.textColor);

                // Uneditable pieces use their font file when a path is set, otherwise a system
                // typeface looked up by name.
                if (!TextUtils.isEmpty(detPiece.fontPath)) {
                    detPiece.mTextPaint.setTypeface(TypefaceLoader.loadByPath(detPiece.fontPath));
                } else {
                    detPiece.mTextPaint.setTypeface(TypefaceLoader.getSystemTypeface(detPiece.fontName));
                }

                // A zero shadow color is replaced by the piece default.
                if (detPiece.shadowColor == 0) {
                    detPiece.shadowColor = TextEntity.AreaTextEntity.DEFAULT_TEXT_SHADOW_COLOR;
                }
                layoutText(detPiece);
            }
        }

        if (textEntity.editableTextPieces != null) {
            for (TextEntity.AreaTextEntity detPiece : textEntity.userOptEditableTextPieces) {
                if (detPiece.shadowColor == 0) {
                    detPiece.shadowColor = TextEntity.AreaTextEntity.DEFAULT_TEXT_SHADOW_COLOR;
                }

                if (detPiece.mTextPaint == null) {
                    detPiece.mTextPaint = new TextPaint();
                } else {
                    detPiece.mTextPaint.reset();
                }
                detPiece.mTextPaint.setAntiAlias(true);
                detPiece.mTextPaint.setDither(false);
                detPiece.mTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                detPiece.mTextPaint.setFakeBoldText(detPiece.isBold);
                detPiece.mTextPaint.setColor(detPiece.textColor);

                // Editable pieces use their font file only when FontDownloadManager2 reports the
                // named font as available; otherwise they fall back to the system typeface for
                // that name.
                if (FontDownloadManager2.isFontAvailable(detPiece.fontName)) {
                    if (!TextUtils.isEmpty(detPiece.fontPath)) {
                        detPiece.mTextPaint.setTypeface(TypefaceLoader.loadByPath(detPiece.fontPath));
                    } else {
                        detPiece.mTextPaint.setTypeface(TypefaceLoader.getSystemTypeface(detPiece.fontName));
                    }
                } else {
                    detPiece.mTextPaint.setTypeface(TypefaceLoader.getSystemTypeface(detPiece.fontName));
                }

                // A textAlpha from 0 to 99 is applied as in setTextAlpha; 100, or any other value,
                // keeps the alpha that comes with textColor.
                if (detPiece.textAlpha >= 0 && detPiece.textAlpha < 100) {
                    int alpha = (int) (detPiece.textAlpha * 1f / 100f * 255f);
                    detPiece.mTextPaint.setAlpha(alpha);
                    int shadowAlpha = (int) (detPiece.textAlpha * 1f / 100f * 143f);
                    detPiece.shadowColor = (detPiece.shadowColor & 0xFFFFFF) | (shadowAlpha << 24);

                }
                layoutText(detPiece);
            }

            // An empty first editable piece takes defaultText and is laid out again with it.
            if (textEntity.userOptEditableTextPieces.size() > 0 && TextUtils.isEmpty(textEntity.userOptEditableTextPieces.get(0).text)) {
                textEntity.userOptEditableTextPieces.get(0).text = this.defaultText;
                layoutText(textEntity.userOptEditableTextPieces.get(0));
            }
        }

        // Without a background bitmap, prepareTextLayout lays out the first editable piece once
        // more. This replaces the template frame with the 900-wide or pinyin frame and sets the
        // entity size.
        if (textEntity.backgroundBitmap == null) {
            if (textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                layoutTextPiece(textEntity, textEntity.userOptEditableTextPieces.get(0));
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets an editable piece's color while keeping the paint's current alpha, which setColor would
     * otherwise take from textColor. No layout is run, since color does not affect size, and the
     * shadow is left as it is.
     */
    public void setTextColor(TextEntity textEntity, int pieceIndex, int textColor) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null ||
                pieceIndex < 0 || pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
            return;
        }
        final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);
        if (detPiece != null && detPiece.mTextPaint != null) {
            int alpha = detPiece.mTextPaint.getAlpha();
            detPiece.textColor = textColor;
            detPiece.mTextPaint.setColor(textColor);
            detPiece.mTextPaint.setAlpha(alpha);
        }
    }

    /**
     * Stores the shadow flag and re-lays out the piece, because the shadow layer is applied inside
     * layoutText and layoutPinyinText from showShadow.
     */
    public void setTextShadow(TextEntity textEntity, int pieceIndex, boolean isShadowShowed) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null ||
                pieceIndex < 0 || pieceIndex >= textEntity.userOptEditableTextPieces.size()) {
            return;
        }
        final TextEntity.AreaTextEntity detPiece = textEntity.userOptEditableTextPieces.get(pieceIndex);
        if (detPiece != null) {
            detPiece.showShadow = isShadowShowed;
            if (textEntity.backgroundBitmap == null) {
                layoutTextPiece(textEntity, detPiece);
            } else {
                layoutText(detPiece);
            }
        }
    }

    /**
     * Reports the flag last set by prepareAllPieces or updateTextLayout, or false after reset.
     */
    public boolean isShowPinyin() {
        return showPinyin;
    }

    /**
     * Clears the shared state kept between entities; the flip matrix is rebuilt on the next
     * mirrored draw.
     */
    public void reset() {
        defaultText = null;
        showPinyin = false;
        flipMatrix = null;
    }

    /**
     * Returns each editable piece's frame in view coordinates, using the same fit-and-center
     * mapping as drawTextEntity and mirrored when flipped. Each result is a new RectF, so
     * contentFrame is not changed. A piece without a frame yields an empty rect at the centering
     * offset. Returns null when there are no editable pieces or the view size is not positive.
     */
    public RectF[] getPieceRects(TextEntity textEntity, int viewWidth, int viewHeight) {
        if (textEntity == null || textEntity.userOptEditableTextPieces == null
                || textEntity.userOptEditableTextPieces.size() <= 0) {
            return null;
        }
        if (viewWidth > 0 && viewHeight > 0) {
            RectF[] rectFs = new RectF[textEntity.userOptEditableTextPieces.size()];
            for (int i = 0; i < rectFs.length; i++) {
                TextEntity.AreaTextEntity textPiece = textEntity.userOptEditableTextPieces.get(i);
                RectF originFrameRect = textPiece.contentFrame;
                if (originFrameRect == null) {
                    originFrameRect = new RectF();
                }
                RectF destFrameRect;
                if (textEntity.isUserOptHorizontalFlip) {
                    destFrameRect = flipRectHorizontally(originFrameRect, textEntity.width);
                } else {
                    destFrameRect = new RectF(originFrameRect);
                }

                float xRatio = viewWidth * 1f / textEntity.width;
                float yRatio = viewHeight * 1f / textEntity.height;
                // Example: an entity of 900×250 in a 450×450 view scales by 0.5, so a frame (0, 0,
                // 900, 250) becomes (0, 0, 450, 125) and then moves down by (450 − 125) / 2 =
                // 162.5.
                if (xRatio < yRatio) {
                    //按宽度缩放
                    destFrameRect.left *= xRatio;
                    destFrameRect.top *= xRatio;
                    destFrameRect.right *= xRatio;
                    destFrameRect.bottom *= xRatio;
                    //y 轴居中
                    destFrameRect.offset(0, (viewHeight - textEntity.height * xRatio) / 2f);
                } else {
                    //按高度缩放
                    destFrameRect.left *= yRatio;
                    destFrameRect.top *= yRatio;
                    destFrameRect.right *= yRatio;
                    destFrameRect.bottom *= yRatio;
                    //x 轴居中
                    destFrameRect.offset((viewWidth - textEntity.width * yRatio) / 2f, 0);
                }
                rectFs[i] = destFrameRect;
            }
            return rectFs;
        } else {
            return null;
        }
    }


}
