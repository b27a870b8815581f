package com.cyvenor.ads.offerwall;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store of the tapped offers, kept in the preferences, and the install report that takes each one
 * through its steps. Offers leave the store once done, or once their error has been finalized.
 */
final class HistoryStore
{
    /**
     * True while the background confirming loop runs. Rounds clear it once no offer is pending.
     */
    static volatile boolean running = false;

    static final HistoryStore reporter = new HistoryStore();

    /**
     * The longest sleep of the background loop, and the shortest after its first round.
     */
    private static final long MAX_SLEEP_MILLISEC = 60 * 60 * 1000L;
    private static final long MIN_SLEEP_MILLISEC = 1000L;

    private HistoryStore()
    {
    }

    /**
     * Starts confirming in the background the offers left from earlier runs.
     */
    static void init()
    {
        new Thread(new ReporterRunnable()).start();
    }

    /**
     * Stores the offer with the next order number, then starts confirming in the background.
     */
    static void addOffer(final Offer offer)
    {
        synchronized (HistoryStore.class)
        {
            final List<Offer> offers = load();
            int last = 0;
            for (final Offer stored : offers)
            {
                last = Math.max(last, stored.getOrderNumber());
            }
            offer.setOrderNumber(last + 1);
            offers.add(offer);
            save(offers);
        }
        new Thread(new ReporterRunnable()).start();
    }

    /**
     * One round now, on the calling thread, then the background loop while offers stay pending.
     */
    static void reportInstalls()
    {
        SdkLog.logDebug(HistoryStore.class.toString(), reporter.checkProcessAndConfirmAll(0));
        new Thread(new ReporterRunnable()).start();
    }

    static void resetAllStatus()
    {
        synchronized (HistoryStore.class)
        {
            final List<Offer> offers = load();
            for (final Offer offer : offers)
            {
                offer.resetStatus();
            }
            save(offers);
        }
    }

    /**
     * The error lines as a JSON array of {campaign, scenario, status, message}.
     */
    static String getErrorsJson()
    {
        final JSONArray array = new JSONArray();
        final String[] lines = Const.getPreferences().getString(Const.resultErrors, "").split("\n");
        for (final String line : lines)
        {
            if (line.trim().length() > 0)
            {
                final String[] columns = line.split("\t", 4);
                final String[] names = { "campaign", "scenario", "status", "message" };
                final Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < columns.length; i++)
                {
                    map.put(names[i], columns[i]);
                }
                array.put(new JSONObject(map));
            }
        }
        return array.toString();
    }

    /**
     * The pending offers, in order, as a JSON array.
     */
    static String getQueueJson() throws JSONException
    {
        final JSONArray array = new JSONArray();
        synchronized (HistoryStore.class)
        {
            for (final Offer offer : load())
            {
                array.put(offer.toJson());
            }
        }
        return array.toString();
    }

    /**
     * Doubles the sleep, from at least MIN_SLEEP_MILLISEC up to MAX_SLEEP_MILLISEC.
     */
    static long nextSleepTime(final long time)
    {
        return Math.min(Math.max(time * 2, MIN_SLEEP_MILLISEC), MAX_SLEEP_MILLISEC);
    }

    /**
     * One round over the offers, oldest first: each due offer goes through its steps as far as it
     * can, and an offer in error is finalized. Returns the progress text.
     */
    String checkProcessAndConfirmAll(final long time)
    {
        synchronized (HistoryStore.class)
        {
            final List<Offer> offers = load();
            final List<Offer> pending = new ArrayList<Offer>();
            int done = 0;
            int errors = 0;
            for (final Offer offer : offers)
            {
                if (!offer.isSendOfferStatus())
                {
                    pending.add(offer);
                    continue;
                }
                if (!isError(offer))
                {
                    try
                    {
                        step(offer);
                    }
                    catch (final StatusException e)
                    {
                        offer.logEvent("checkProcessAndConfirmAll", "StatusException=[" + e.getMessage() + "]");
                    }
                    offer.checkStatus();
                }
                if (offer.getStatus() == Offer.STATUS_ALL_PASSED)
                {
                    done++;
                }
                else if (isError(offer) && offer.finalizeOnError())
                {
                    addErrorLine(offer);
                    errors++;
                }
                else
                {
                    pending.add(offer);
                }
            }
            save(pending);
            if (pending.isEmpty())
            {
                running = false;
            }
            return "checkProcessAndConfirmAll after " + time + "ms : done=" + done + " errors=" + errors + " pending=" + pending.size();
        }
    }

    /**
     * Runs the background confirming loop on this thread, unless it already runs or no offer is
     * pending.
     */
    void postProcess()
    {
        synchronized (HistoryStore.class)
        {
            if (running || load().isEmpty())
            {
                return;
            }
            running = true;
        }
        new ConfirmLoopRunnable(this, "postProcess").run();
    }

    private static boolean isError(final Offer offer)
    {
        return offer.getStatus() == Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP || offer.getStatus() == Offer.STATUS_ERROR_INSTALLED_DUPLICATED
                || offer.isTimeLimitExceeded();
    }

    /**
     * Takes the offer through notify, confirm and retrieve, while each step says to go on.
     */
    private static void step(final Offer offer) throws StatusException
    {
        boolean next = true;
        while (next)
        {
            switch (offer.getStatus())
            {
                case Offer.STATUS_BEFORE_INSTALLING:
                case Offer.STATUS_BEFORE_INSTALLING_RETRY:
                    next = offer.doNotify();
                    break;
                case Offer.STATUS_BEFORE_CONFIRMATION_ON_DEVICE:
                case Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER:
                    next = offer.doConfirm();
                    break;
                case Offer.STATUS_BEFORE_RETRIEVE:
                case Offer.STATUS_BEFORE_RETRIEVE_WITH_EXCEPTION:
                    next = offer.doRetrieve();
                    break;
                default:
                    next = false;
            }
        }
    }

    /**
     * Puts "campaign TAB scenario TAB status TAB message" first in the error lines.
     */
    private static void addErrorLine(final Offer offer)
    {
        final SharedPreferences prefs = Const.getPreferences();
        final String line = offer.getCampaignId() + "\t" + offer.getScenario() + "\t" + offer.getStatus() + "\t" + offer.getErrorCode();
        prefs.edit().putString(Const.resultErrors, line + "\n" + prefs.getString(Const.resultErrors, "")).commit();
    }

    private static List<Offer> load()
    {
        final List<Offer> offers = new ArrayList<Offer>();
        try
        {
            final JSONArray array = new JSONArray(Const.getPreferences().getString(Const.tapHistory, "[]"));
            for (int i = 0; i < array.length(); i++)
            {
                offers.add(new Offer(array.getJSONObject(i)));
            }
        }
        catch (final JSONException e)
        {
            SdkLog.logError(HistoryStore.class.toString(), "Can not decode the tap history " + e.getMessage());
        }
        Collections.sort(offers);
        return offers;
    }

    private static void save(final List<Offer> offers)
    {
        final JSONArray array = new JSONArray();
        try
        {
            for (final Offer offer : offers)
            {
                array.put(offer.toJson());
            }
        }
        catch (final JSONException e)
        {
            SdkLog.logError(HistoryStore.class.toString(), "Can not encode the tap history " + e.getMessage());
            return;
        }
        Const.getPreferences().edit().putString(Const.tapHistory, array.toString()).commit();
    }
}
