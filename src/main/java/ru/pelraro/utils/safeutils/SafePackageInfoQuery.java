/*
 * Builds package manager queries in two steps. A Request bound to the application context picks
 * the query, and a Query holds an optional default and error mapper until execute runs it. execute
 * fetches the package manager and runs the handler. On a RuntimeException it logs the failure and
 * returns the mapper's result if a mapper is set, otherwise the default, which is null unless
 * withDefault was called.
 */
package ru.pelraro.utils.safeutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Package manager queries that cannot throw: a failing query (the package manager dies, the
 * package is unknown) gives the default value, or the value the error mapper makes of the failure.
 */
@LogConfig(logLevel = Level.D, logTag = "SafePackageInfoQuery")
public final class SafePackageInfoQuery {
    private static final Log LOG = Log.getLog(SafePackageInfoQuery.class);

    private SafePackageInfoQuery() {
    }

    public static Request from(Context context) {
        return new Request(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static class Request {
        private final Context mContext;

        private Request(Context context) {
            mContext = context;
        }

        /**
         * Wraps any handler; the three queries below are built on this method.
         */
        public <R> Query<R> withHandler(FailureCallback<PackageManager, R> handler) {
            return new Query<>(mContext, handler);
        }

        public Query<Boolean> checkPackage(final String packageName, final int flags) {
            return withHandler(new FailureCallback<PackageManager, Boolean>() {
                @Override
                public Boolean call(PackageManager packageManager) {
                    // The checked NameNotFoundException is answered here with false. Any other
                    // failure reaches the catch in execute.
                    try {
                        return packageManager.getPackageInfo(packageName, flags) != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                }
            });
        }

        public Query<ComponentName> resolveActivity(final Intent intent) {
            return withHandler(new FailureCallback<PackageManager, ComponentName>() {
                @Override
                public ComponentName call(PackageManager packageManager) {
                    // Gives null when no activity matches the intent. That null is returned as is,
                    // not replaced by the default.
                    return intent.resolveActivity(packageManager);
                }
            });
        }

        public Query<List<ResolveInfo>> queryIntentActivities(final Intent intent, final int flags) {
            return withHandler(new FailureCallback<PackageManager, List<ResolveInfo>>() {
                @Override
                public List<ResolveInfo> call(PackageManager packageManager) {
                    return packageManager.queryIntentActivities(intent, flags);
                }
            });
        }
    }

    public static class Query<R> {
        private final Context mContext;
        private final FailureCallback<PackageManager, R> mHandler;
        /**
         * Settings are mutable and returned for chaining, and a Query may be executed more than
         * once.
         */
        private FailureCallback<Throwable, R> mErrorMapper;
        private R mDefault;

        private Query(Context context, FailureCallback<PackageManager, R> handler) {
            mContext = context;
            mHandler = handler;
        }

        public Query<R> withDefault(R value) {
            mDefault = value;
            return this;
        }

        public Query<R> mapError(FailureCallback<Throwable, R> errorMapper) {
            mErrorMapper = errorMapper;
            return this;
        }

        public R execute() {
            try {
                return mHandler.call(mContext.getPackageManager());
            } catch (RuntimeException e) {
                LOG.e("Package manager query failed", e);
                // The mapper takes precedence over the default. An exception thrown by the mapper
                // itself is not caught.
                return mErrorMapper != null ? mErrorMapper.call(e) : mDefault;
            }
        }
    }
}
