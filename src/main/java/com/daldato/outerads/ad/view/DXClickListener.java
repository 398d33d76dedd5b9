package com.daldato.outerads.ad.view;

public interface DXClickListener {
    /**
     * Called on each ad click, after the card's own onCardClick.
     */
    void onViewClicked();
}
