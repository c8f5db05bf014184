/*
 * Builds an Attach from one attachment JSON object and fills in the message content and account
 * name given at construction. It also derives an https download link from the host and a local
 * prefetch path. parse simply returns parseAttach, and the static buildDownloadLink can also be
 * called on its own.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

public class AttachParser extends BaseJsonParser {
	private static final String SCHEME_HTTPS = "https";

	private final MailMessageContent mailMessageContent;
	private final String accountName;
	private final String host;
	private final Context context;
	private final String folderName;

	public AttachParser(Context context, MailMessageContent mailMessageContent, String accountName, String host,
			String folderName) {
		this.mailMessageContent = mailMessageContent;
		this.accountName = accountName;
		this.host = host;
		this.context = context;
		this.folderName = folderName;
	}

	@Override
	public Object parse(JSONObject jsonObj) throws JSONException {
		return parseAttach(jsonObj);
	}

	public Attach parseAttach(JSONObject jsonObj) throws JSONException {
		Attach attach = new Attach();
		attach.setId(jsonObj.getString("PartID"));
		attach.setFileId(JsonUtils.optString(jsonObj, "FileId", null));

		String fileName = jsonObj.getString("FileName");
		// An empty FileName falls back to Subject. Subject is read only in that case, and
		// getString throws JSONException if a key it reads is absent.
		if (fileName.equals("")) {
			fileName = jsonObj.getString("Subject");
		}
		if (fileName != null) {
			fileName = ru.pelraro.utils.StringUtil.decodeUrl(fileName);
		}
		attach.setAttachName(fileName);
		// Size comes from OriginalBodyLen. When that is 0 or absent, FileSize is read as a string,
		// and an unparsable value such as "12kb" leaves the length at 0.
		long originalBodyLength = JsonUtils.optLong(jsonObj, "OriginalBodyLen", 0L);
		if (originalBodyLength == 0) {
			try {
				originalBodyLength = Long.parseLong(JsonUtils.optString(jsonObj, "FileSize", "0"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		attach.setAttachBodyLength(originalBodyLength);
		attach.setAttachContentType(jsonObj.getString("ContentType"));
		// Thumbnails are shown only when ShowThumbnail is present, not null and equal to 1.
		attach.setShowThumbnails(!jsonObj.isNull("ShowThumbnail") && jsonObj.getInt("ShowThumbnail") == 1 ? true
                : false);

		attach.setMessageContent(mailMessageContent);
		attach.setAccountName(accountName);

		// The link is built from the URL-decoded file name, which buildDownloadLink encodes again,
		// and from the part id read back from the attach.
		attach.setDownloadLink(buildDownloadLink(host, fileName, attach.getPartId()));
		// The helper receives both the message content and the attach after every other field has
		// been set.
		attach.setPrefetchPath(AttachmentHelper.getAttachPrefetchLocalPath(context, mailMessageContent, attach));
		return attach;
	}

	public static String buildDownloadLink(String host, String fileName, String partId) {
		String downloadLink = null;

		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(partId)) {
			Uri.Builder uriBuilder = new Uri.Builder();
			try {
				downloadLink = uriBuilder.scheme(SCHEME_HTTPS).encodedAuthority(host)
						.appendEncodedPath(URLEncoder.encode(fileName, "utf-8")).appendQueryParameter("id", partId)
						.appendQueryParameter("mode", "attachment").appendQueryParameter("notype", "1").build()
						.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return downloadLink;
	}
}
