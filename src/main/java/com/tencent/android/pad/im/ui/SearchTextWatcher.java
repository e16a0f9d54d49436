/*
 * Only afterTextChanged acts. Each edit shows the clear button while text remains and makes it
 * invisible, keeping its space, when the box is empty. It then filters the search adapter by the
 * whole current text, even when that text is empty.
 */
package com.tencent.android.pad.im.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Searches the contacts as the text changes; the clear button shows while there is text. */
class SearchTextWatcher implements TextWatcher
{
    final SharePhotoActivity activity;

    SearchTextWatcher(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        activity.clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        activity.searchAdapter.getFilter().filter(s.toString());
    }
}
