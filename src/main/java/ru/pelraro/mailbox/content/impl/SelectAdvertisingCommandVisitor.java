/*
 * Turns a description of wanted advertising into a database select command. Interstitials are
 * selected by location alone, while banners are selected by location with an optional sender
 * whitelist and category filter, and then optionally narrowed after loading by matching each
 * banner's sender pattern against a single sender.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.SelectBannersContent;
import ru.pelraro.mailbox.cmd.database.SelectInterstitial;
import ru.pelraro.mailbox.cmd.database.BannersFilter;
import ru.pelraro.mailbox.cmd.database.BannersQuery;
import ru.pelraro.mailbox.cmd.database.AdvertisingLocationFilter;
import ru.pelraro.mailbox.cmd.database.AdsCategoryFilter;
import ru.pelraro.mailbox.cmd.database.AdsWhitelistSpecification;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAdvertisingCommandVisitor")
public class SelectAdvertisingCommandVisitor implements AdvertisingContentInfo.Visitor<Command<?, ?>> {

    private static final Log LOG = Log.getLog(SelectAdvertisingCommandVisitor.class);

    private final Context mContext;

    public SelectAdvertisingCommandVisitor(Context context) {
        mContext = context;
    }

    @Override
    public Command<?, ?> visitInterstitial(Advertising.Location location) {
        return new SelectInterstitial(mContext, new AdvertisingLocationFilter(location));
    }

    @Override
    public Command<?, ?> visitBanners(Advertising.Location location, Collection<String> fromValues, Collection<MailItemTransactionCategory> accountCategories, String contentSender) {
        BannersQuery query = new BannersQuery(new AdvertisingLocationFilter(location));
        if (fromValues != null) {
            query.addFilter(new AdsWhitelistSpecification(fromValues));
        }
        if (accountCategories != null) {
            query.addFilter(new AdsCategoryFilter(accountCategories));
        }
        if (contentSender != null) {
            return new SelectBannersContent(mContext, query, new AdsCollectionFilter(contentSender));
        }
        return new SelectBannersContent(mContext, query);
    }

    private static class AdsCollectionFilter implements BannersFilter<BannersContent> {

        private final String mSender;

        AdsCollectionFilter(String sender) {
            mSender = sender;
        }

        /**
         * Builds a new collection and leaves the input unchanged; an empty input gives an empty
         * output.
         */
        @Override
        public Collection<BannersContent> filterCollection(Collection<BannersContent> items) {
            Collection<BannersContent> output = new ArrayList<BannersContent>();
            for (BannersContent item : items) {
                try {
                    // Each banner's pattern is compiled anew, and find() accepts a match anywhere
                    // in the sender, so a pattern abc keeps a banner for the sender xabcy.
                    if (Pattern.compile(item.getSenderRegex()).matcher(mSender).find()) {
                        output.add(item);
                    }
                } catch (PatternSyntaxException e) {
                    LOG.w("Cannot compile ads sender pattern " + item.getSenderRegex());
                }
            }
            return output;
        }
    }
}
