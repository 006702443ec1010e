/*
 * Builds per-widget Emailer callbacks, each yielding one name-value parameter for an event e-mail
 * request. For a logged-in user the parameter is a flag set to TRUE. For a guest, the callback
 * queries the stored favourites for the widget's entity and namespace and sends their first-column
 * values as a comma-separated list. The database is fetched from the data store singleton when the
 * object is built, and queries run only when perform is called, not when the callback is created.
 */
package com.ixnelio.android.db.config;

import android.database.Cursor;

import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class EmailMyEvent {

    /**
     * Value sent for every flag parameter.
     */
    private static final String TRUE = "TRUE";

    /**
     * perform may return null when the widget has nothing to send for the given login state.
     */
    public interface Emailer {
        NameValuePair perform();
    }

    private final GenieConnectDatabase mDb;

    /**
     * Captures the database once, so every Emailer from this instance queries that same database.
     */
    public EmailMyEvent() {
        mDb = DataStoreSingleton.getInstance(null).getDB();
    }

    /**
     * Covers subsession favourites for guests only: logged in yields null, and otherwise the
     * subsession entity name is both the favourites query key and the parameter name.
     */
    public Emailer getSubsessionToEmailWidget(final long namespace, final boolean loggedIn) {
        final Emailer e = new Emailer() {

            @Override
            public NameValuePair perform() {
                final NameValuePair nvp;
                if (loggedIn) {
                    nvp = null;
                } else {
                    final Cursor c = mDb.getUdm().favouritesGet(GenieEntity.SUBSESSION.getEntityName(), namespace);
                    nvp = new BasicNameValuePair(GenieEntity.SUBSESSION.getEntityName() , cursorToString(c));
                }
                return nvp;
            }
        };
        return e;
    }

    /**
     * Maps each widget to its parameter pair; namespace and loggedIn are captured by the anonymous
     * classes, so an Emailer always answers for the login state given here. For guests, visitors
     * and notes send null, and the inbox sends myinbox or alerts as TRUE without a query. Any
     * widget not listed, including NONE, yields UNKNOWN_WIDGET paired with widget.toString().
     */
    public Emailer getToEmailWidget(final GenieWidget widget, final long namespace, final boolean loggedIn) {
        Emailer e;
        switch (widget) {
            case MY_EXHIBITORS:
                e = new Emailer() {
                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouriteexhibitors", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("exhibitors", namespace);
                            nvp = new BasicNameValuePair("exhibitors", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            case MY_SPEAKERS:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouritespeakers", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("speakers", namespace);
                            nvp = new BasicNameValuePair("speakers", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            // The agenda parameter covers sessions only; GenieMobileModule.toEmail adds
            // subsessions through getSubsessionToEmailWidget.
            case MY_AGENDA:
                e = new Emailer(){
                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("agendaitems", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("sessions", namespace);
                            nvp = new BasicNameValuePair("sessions", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            case MY_PRODUCTS:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouriteproducts", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("products", namespace);
                            nvp = new BasicNameValuePair("products", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            case MY_DOWNLOADS:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouritedownloadables", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("downloadables", namespace);
                            nvp = new BasicNameValuePair("downloadables", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            case MY_POI:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouritepois", TRUE);
                        } else {
                            final Cursor c = mDb.getUdm().favouritesGet("poi", namespace);
                            nvp = new BasicNameValuePair("poi", cursorToString(c));
                        }
                        return nvp;
                    }
                };
                break;
            case MY_INBOX:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("myinbox", TRUE);
                        } else {
                            nvp = new BasicNameValuePair("alerts", TRUE);
                        }
                        return nvp;
                    }
                };
                break;
            case MY_VISITORS:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("favouritevisitors", TRUE);
                        } else {
                            nvp = null;
                        }
                        return nvp;
                    }
                };
                break;
            case MY_NOTES:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        final NameValuePair nvp;
                        if (loggedIn) {
                            nvp = new BasicNameValuePair("notes", TRUE);
                        } else {
                            nvp = null;
                        }
                        return nvp;
                    }
                };
                break;
            case NONE:
            default:
                e = new Emailer() {

                    @Override
                    public NameValuePair perform() {
                        return new BasicNameValuePair("UNKNOWN_WIDGET", widget.toString());
                    }
                };
                break;
        }
        return e;
    }

    /**
     * Joins column 0 of every row with commas and no trailing comma, e.g. rows 12, 15 and 20 give
     * "12,15,20"; a null or empty cursor gives an empty string.
     */
    private static String cursorToString(final Cursor c) {
        final StringBuilder param = new StringBuilder();
        if (c != null && c.getCount() > 0) {
            // Reached only with at least one row, so isAfterLast starts out false.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                param.append(c.getString(0));
                // isLast is checked before moving, so a separator goes only between values.
                if (!c.isLast()) {
                    param.append(',');
                }
                c.moveToNext();
            }

        }
        if (param.equals("null")) {
            param.append("");
        }
        // Runs on every path, including a null or empty cursor, so the caller must not use the
        // cursor afterwards.
        DbHelper.close(c);
        return param.toString();
    }
}
