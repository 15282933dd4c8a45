/*
 * Holds no state; its constructor accepts a context and a string list but keeps neither.
 */
package com.drarolin.lbi.tabs.country_tab;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

public class CardListItemAdapter {

    public CardListItemAdapter(@NonNull Context context, @NonNull List<String> items) {
    }

}
