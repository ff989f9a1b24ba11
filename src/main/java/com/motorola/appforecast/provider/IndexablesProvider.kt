/*
 * Serves settings search data through a read-only content provider. attachInfo registers five
 * settings/ paths under the provider's own authority. It also rejects any setup that is not
 * exported, does not grant URI permissions, or is not guarded by READ_SEARCH_INDEXABLES. query
 * sends a matched path to one of the hooks a subclass supplies and returns that hook's cursor,
 * while insert, delete and update always throw. The matcher built in attachInfo is the only shared
 * state, so getType and query depend on attachInfo having run first.
 */
package com.motorola.appforecast.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import app.logging.AppLogger

/**
 * Base class for providers that expose settings search indexables.
 */
abstract class IndexablesProvider : ContentProvider() {
    /**
     * Null until attachInfo runs; getType and query dereference it with !!, so calling either one
     * earlier throws NullPointerException.
     */
    private var mUriMatcher: UriMatcher? = null
    private var mAuthority: String? = null

    /**
     * Subclasses build the cursors; query passes null as the projection to each of these three
     * hooks, whatever the caller asked for.
     */
    abstract fun getNonIndexablesKeys(projection: Array<String>?): Cursor?

    abstract fun getRawIndexables(projection: Array<String>?): Cursor?

    abstract fun getXmlResources(projection: Array<String?>?): Cursor?

    open val sitePairs: Cursor?
        get() = null

    /**
     * Both pair hooks default to null, so a subclass that does not override them answers those
     * paths with a null cursor.
     */
    open val sliceUriPairs: Cursor?
        get() = null

    override fun attachInfo(context: Context, info: ProviderInfo) {
        mAuthority = info.authority
        mUriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        mUriMatcher!!.addURI(mAuthority, "settings/indexables_xml_res", INDEXABLES_XML_RES)
        mUriMatcher!!.addURI(mAuthority, "settings/indexables_raw", INDEXABLES_RAW)
        mUriMatcher!!.addURI(
            mAuthority, "settings/non_indexables_key", NON_INDEXABLES_KEYS
        )
        mUriMatcher!!.addURI(mAuthority, "settings/site_map_pairs", SITE_MAP_PAIRS)
        mUriMatcher!!.addURI(
            mAuthority, "settings/slice_uri_pairs", SLICE_URI_PAIRS
        )

        // These checks run after the matcher is built but before super.attachInfo, so a provider
        // with the wrong settings throws SecurityException and is never attached.
        if (!info.exported) {
            throw SecurityException("Provider must be exported")
        }
        if (!info.grantUriPermissions) {
            throw SecurityException("Provider must grantUriPermissions")
        }
        if ("android.permission.READ_SEARCH_INDEXABLES" != info.readPermission) {
            throw SecurityException("Provider must be protected by READ_SEARCH_INDEXABLES")
        }

        super.attachInfo(context, info)
    }

    /**
     * Only the XML resource, raw and non-indexable key paths map to a MIME type; any other URI,
     * including the site map and slice paths, throws IllegalArgumentException.
     */
    override fun getType(uri: Uri): String {
        val type: String
        when (mUriMatcher!!.match(uri)) {
            INDEXABLES_XML_RES -> type = "vnd.android.cursor.dir/indexables_xml_res"
            INDEXABLES_RAW -> type = "vnd.android.cursor.dir/indexables_raw"
            NON_INDEXABLES_KEYS -> type = "vnd.android.cursor.dir/non_indexables_key"
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        return type
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Insert not supported")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Delete not supported")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException("Update not supported")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Stays null when the hook returns null or throws anything other than
        // UnsupportedOperationException.
        var cursor: Cursor? = null
        try {
            val code = mUriMatcher!!.match(uri)
            when (code) {
                INDEXABLES_XML_RES -> cursor = getXmlResources(null)
                INDEXABLES_RAW -> cursor = getRawIndexables(null)
                NON_INDEXABLES_KEYS -> cursor = getNonIndexablesKeys(null)
                SITE_MAP_PAIRS -> cursor = this.sitePairs
                SLICE_URI_PAIRS -> cursor = this.sliceUriPairs
                else -> throw UnsupportedOperationException("Unknown Uri $uri")
            }
        } catch (uoe: UnsupportedOperationException) {
            // Rethrown so an unknown URI, or a hook that throws UnsupportedOperationException,
            // reaches the caller; any other exception is logged and answered with null.
            throw uoe
        } catch (e: Exception) {
            AppLogger.error(TAG, "Provider querying exception:", e)
        }

        return cursor
    }

    companion object {
        private const val TAG = "IndexablesProvider"

        /**
         * Distinct codes that never equal UriMatcher.NO_MATCH (-1), so an unregistered path falls
         * to the else branches.
         */
        private const val INDEXABLES_XML_RES = 1
        private const val INDEXABLES_RAW = 2
        private const val NON_INDEXABLES_KEYS = 3
        private const val SITE_MAP_PAIRS = 4
        private const val SLICE_URI_PAIRS = 5
    }
}
