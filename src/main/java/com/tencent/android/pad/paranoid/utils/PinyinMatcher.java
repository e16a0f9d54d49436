/*
 * Backtracking matcher: match tries each start position in the text, and matchFrom consumes the
 * query by trying, for each text character, every pinyin4j reading and every prefix length of it,
 * recursing on the rest. Readings are cached per character in a map that close() empties, so one
 * matcher can serve many texts. Characters without a reading stand for themselves in lower case,
 * so mixed text matches as well.
 */
package com.tencent.android.pad.paranoid.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches a typed query against the pinyin of a Chinese text: each character may be spelt by its
 * full syllable or by its first letters (initials), e.g. "bj", "beijing" and "beij" all match 北京.
 */
public class PinyinMatcher
{
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private Map<Character, String[]> readings = new HashMap<Character, String[]>();

    public PinyinMatcher(Context context)
    {
        // Lower case, no tone marks, and ü written as v, so readings compare directly with typed
        // letters.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The index in text of the first character from which query spells the following characters,
     * or -1 when it spells none.
     */
    public int match(String query, String text)
    {
        if (query.length() == 0)
        {
            // An empty query matches nothing rather than position 0.
            return -1;
        }
        // The query need not reach the end of the text, only be used up: "jing" against 北京 fails
        // at 0 and returns 1.
        for (int start = 0; start < text.length(); start++)
        {
            if (matchFrom(query, 0, text, start))
            {
                return start;
            }
        }
        return -1;
    }

    private boolean matchFrom(String query, int q, String text, int t)
    {
        // The whole query used up means success, even with text characters left over.
        if (q == query.length())
        {
            return true;
        }
        // The text ran out with query letters left: this branch fails, and the caller tries a
        // shorter prefix or another reading.
        if (t == text.length())
        {
            return false;
        }
        for (String syllable : readingsOf(text.charAt(t)))
        {
            // Any leading part of the syllable, its initial letter up to the whole of it.
            for (int n = Math.min(syllable.length(), query.length() - q); n > 0; n--)
            {
                // Longest prefix first: for "beij" against 北京, 北 takes "bei" and 京 the remaining
                // "j"; if the rest fails, shorter prefixes are tried before the next reading. n
                // never reaches 0, so every text character consumes at least one letter and none
                // is skipped.
                if (query.regionMatches(q, syllable, 0, n) && matchFrom(query, q + n, text, t + 1))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private String[] readingsOf(char c)
    {
        String[] found = readings.get(c);
        if (found == null)
        {
            try
            {
                // A character with several pronunciations gives several readings, and each one is
                // tried in turn.
                found = PinyinHelper.toHanyuPinyinStringArray(c, format);
            }
            catch (BadHanyuPinyinOutputFormatCombination e)
            {
                // A format error is treated like a character with no reading.
                found = null;
            }
            // Not a Chinese character: it spells itself.
            if (found == null || found.length == 0)
            {
                // Lower-casing lets "A" in the text match a typed "a"; a digit reads as itself.
                found = new String[] { String.valueOf(Character.toLowerCase(c)) };
            }
            // Cached for every character, Chinese or not, so each distinct character is converted
            // only once.
            readings.put(c, found);
        }
        return found;
    }

    public void close()
    {
        // Only the cache is cleared; the matcher still works afterwards and fills it again.
        readings.clear();
    }
}
