package com.dranevia.matrimony;

/**
 * The matrimony screen as its promotions reach it: a promo (banner or header JSON
 * header.action{actionType, data}) or a premium-service/message page.
 */
public interface OmmDashboardListener {

    void openPromoOrMessage(String pServiceMessageData);

    void openPromoFromBanner(String strNotification);

    void openPromoFromHeader(String strNotification);
}
