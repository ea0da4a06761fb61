// Stand-in for the Facebook SDK's app events logger: records each logged event; no events server.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each logged event: name, value sum (or null), parameters. Purchases are logged as "purchase". */
    public static final List<Object[]> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Object[] {eventName, null, parameters});
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logged.add(new Object[] {eventName, valueToSum, parameters});
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logged.add(new Object[] {"purchase", purchaseAmount.doubleValue(), params});
    }
}
