/*
 * Wraps Universal Image Loader so covers, avatars and icons are cached on disk under predictable
 * file names. init3 must run once before any display call. It wires in a file name generator, a
 * disk cache and a downloader, and all three read an "id" query parameter. The display methods
 * pick a placeholder and append that id to the URL through appendQueryParam, so the generator
 * names the cache file after it and ImageDownloaderImpl can serve an existing file instead of
 * downloading. URLs carrying cartoon=1 and a book_id are kept in a per-book cartoon directory
 * instead of the general image cache directory.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.api.ApiClient;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import com.pelverix.model.BannerItem;
import com.pelverix.model.ChannelItem;
import com.pelverix.model.HomeItem;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserInfo2;
import com.pelverix.util.old.CharClassifier;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import entity.BookEntity;
import kit.Md5Util;
import kit.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil {

    /**
     * The disk cache names files by the "id" query parameter that the display methods append, so
     * "...?id=123jpgx" is stored as "123jpgx", and an http(s) URL without one under its MD5. file:
     * URLs use the whole URL as the name, and any other scheme gives null.
     */
    private static FileNameGenerator createFileNameGenerator() {
        return new FileNameGenerator() {
            @Override
            public String generate(String url) {
                String fn = null;
                // The scheme checks lower-case the URL first, so "HTTP:" and "http:" match alike.
                if (StringUtil.toLowerCase(url).startsWith("http:") || StringUtil.toLowerCase(url).startsWith("https:")) {
                    Map<String, String> params = parseQueryParams(url);
                    fn = params.get("id");
                    if (TextUtils.isEmpty(fn)) {
                        fn = Md5Util.toMd5(url);
                    }
                } else if (StringUtil.toLowerCase(url).startsWith("file:")) {
                    // file: 地址直接使用原地址作为文件名
                    fn = url;
                }
                return fn;
            }
        };
    }

    /**
     * Sets up the shared loader: four threads at priority 3 served first in, first out, one cached
     * size per image in memory, and a disk cache rooted at the image cache directory with no
     * reserve directory. The disk size is given as 200 * 1024 * 1024 = 209,715,200 bytes.
     */
    @SuppressWarnings("deprecation")
    public static void init3(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheSize(200 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO).diskCache(new CachedFileDiskCache(new File(FileUtil.getImageCacheDir()),
                        null, createFileNameGenerator())).threadPoolSize(4)
                .imageDownloader(new ImageDownloaderImpl(context)).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Names the cache file after the book id: book "123" gives "...?id=123jpgx", stored as the
     * file "123jpgx". Placeholder 0 becomes the default book cover in getDisplayOptions.
     */
    public static void displayBookImage(String imgUrl, com.pelverix.model.Book book, ImageView imageView) {
        String bookId = book.getBookID();
        imgUrl = appendQueryParam(imgUrl, "id", bookId + "jpgx");
        DisplayImageOptions options = getDisplayOptions(0);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    /**
     * Uses the same naming as displayBookImage, keyed by the entity id, so an entity and a model
     * with equal ids share one cache file.
     */
    public static void displayBookEntity(String imgUrl, BookEntity book, ImageView imageView) {
        String bookId = book.getId();
        imgUrl = appendQueryParam(imgUrl, "id", bookId + "jpgx");
        DisplayImageOptions options = getDisplayOptions(0);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }


    /**
     * Uses the same id-based naming, so a summary shares the cover file with the other book views
     * of that id.
     */
    public static void displayBookIdImage(String imgUrl, BookSummary book, ImageView imageView) {
        String bookId = book.getBookId();
        imgUrl = appendQueryParam(imgUrl, "id", bookId + "jpgx");
        DisplayImageOptions options = getDisplayOptions(0);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public static void displaySeriesImage(String imgUrl, SeriesInfo seriesInfo, ImageView imageView) {
        // Series 7 is stored as "spec_7.jpgx"; the prefix keeps series images apart from book
        // files with the same number.
        String bookId = "spec_" + seriesInfo.getSeriesID() + ".jpgx";
        imgUrl = appendQueryParam(imgUrl, "id", bookId);
        DisplayImageOptions options = getDisplayOptions(R.drawable.ic_book_default_hor);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public static void displayAdvImage(String imgUrl, BannerItem bannerItem, ImageView imageView) {
        // The name is derived from the banner's own cover URL rather than from imgUrl, so the
        // cache file follows the banner item even when a different URL is passed.
        String bookId = "adv_loc_" + CharClassifier.classify(bannerItem.getCoverUrl()) + ".jpgx";
        imgUrl = appendQueryParam(imgUrl, "id", bookId);
        DisplayImageOptions options = getDisplayOptions(R.drawable.ic_book_default_hor);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }


    /**
     * 以书名生成缓存文件名显示封面图片
     */
    public static void displayDefaultImage(String imgUrl, String bookName, ImageView imageView, int loadingResId) {
        // The cache name follows the book name, so books with equal names share one cached image.
        String bookId = "default_" + CharClassifier.classify(bookName) + ".jpgx";
        imgUrl = appendQueryParam(imgUrl, "id", bookId);
        DisplayImageOptions options = getDisplayOptions(loadingResId);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }


    /**
     * 特殊处理提供的url
     */
    public static void displayBookCover(String imgUrl, ImageView imageView) {
        // An empty URL returns without touching the view, so whatever it showed stays;
        // displayUserImage resets to the default avatar instead.
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }
        // A leading "/" marks a server path, which is turned into a full CDN URL before the cache
        // name is derived from it.
        if (imgUrl.startsWith("/")) {
            imgUrl = ApiClient.getCdnUrl(imgUrl);
        }
        displayPublicImage(imgUrl, imageView, R.drawable.ic_book_default);
    }

    public static void displayUserImage(String imgUrl, ImageView imageView) {
        if (StringUtil.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.ic_user_default);
            return;
        }
        if (imgUrl.startsWith("/")) {
            imgUrl = ApiClient.getCdnUrl(imgUrl);
        }
        displayPublicImage(imgUrl, imageView, R.drawable.ic_user_default);
    }

    /**
     * 显示公共缓存图片
     */
    public static void displayPublicImage(String imgUrl, ImageView imageView, int loadingResId) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }
        if (imageView == null) {
            return;
        }
        // The cache name is derived from the full URL, including any query it already carries, so
        // a changed URL gets a new file.
        imgUrl = appendQueryParam(imgUrl, "id", "pub_" + CharClassifier.classify(imgUrl) + "jpgx");
        DisplayImageOptions options = getDisplayOptions(loadingResId);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public static void displayImage(String imgUrl, ImageView imageView) {
        displayRawImage(imgUrl, imageView, 0);
    }

    public static void displayImage(String imgUrl, ImageView imageView, int loadingResId) {
        displayRawImage(imgUrl, imageView, loadingResId);
    }

    /** Shows the URL, cached under a name made from the key. */
    public static void displayImage(String imgUrl, String key, ImageView imageView, int loadingResId) {
        if (StringUtil.isEmpty(imgUrl) || imageView == null) {
            return;
        }
        // Here the name comes from the key, not the URL, so different URLs with the same key share
        // one cache file, and the copy cached first is served for the others.
        imgUrl = appendQueryParam(imgUrl, "id", "pub_" + CharClassifier.classify(key) + "jpgx");
        ImageLoader.getInstance().displayImage(imgUrl, imageView, getDisplayOptions(loadingResId));
    }

    /** Shows the URL from the public cache (see displayPublicImage). */
    public static void displayImage2(String imgUrl, ImageView imageView) {
        displayPublicImage(imgUrl, imageView, 0);
    }

    public static void loadImage(String imgUrl, ImageView imageView) {
        displayRawImage(imgUrl, imageView, 0);
    }

    public static void loadImage(String imgUrl, ImageView imageView, int loadingResId) {
        displayRawImage(imgUrl, imageView, loadingResId);
    }

    /** Shows the copy at cachePath when it is there, else the URL. */
    public static void loadImage(String cachePath, String imgUrl, ImageView imageView, int loadingResId) {
        if (StringUtil.isNotEmpty(cachePath) && new java.io.File(cachePath).exists()) {
            imgUrl = "file://" + cachePath;
        }
        displayRawImage(imgUrl, imageView, loadingResId);
    }

    /** Shows a local file (a "file://" URI). */
    public static void loadFileImage(String fileUri, ImageView imageView, int loadingResId) {
        displayRawImage(fileUri, imageView, loadingResId);
    }

    /**
     * 显示原始url图片
     */
    public static void displayRawImage(String imgUrl, ImageView imageView, int loadingResId) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }
        if (imageView == null) {
            return;
        }
        // Unless the URL already carries an id, the disk cache names the file by the URL's MD5,
        // and the downloader skips its cached-file check.
        DisplayImageOptions options = getDisplayOptions(loadingResId);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    /**
     * 从一个base地址和id拼成图片显示
     */
    public static void displayImageById(String bareImgAddr, UserInfo2 userInfo2, ImageView imageView) {
        // There is no null check here, so userInfo2 and imageView must be non-null. User "42"
        // gives the file "42jpgx".
        String userId = userInfo2.getId();
        String imgUrl = appendQueryParam(bareImgAddr, "id", userId + "jpgx");
        DisplayImageOptions options = getDisplayOptions(R.drawable.ic_user_default);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public static void displayIconImage(String iconUrl, ChannelItem channelItem, ImageView imageView) {
        // The name hashes the channel item's icon URL, not the iconUrl argument, so the cache file
        // tracks the item.
        String iconId = Md5Util.toMd5(channelItem.getIconUrl()) + "jpgx";
        iconUrl = appendQueryParam(iconUrl, "id", iconId);

        DisplayImageOptions options = getDisplayOptions(R.drawable.ic_default_square_loading);
        ImageLoader.getInstance().displayImage(iconUrl, imageView, options);
    }

    public static void displayCoverImage(String imgUrl, HomeItem homeItem, ImageView imageView) {
        // As with icons, the name hashes the home item's image URL rather than the imgUrl
        // argument.
        String coverId = Md5Util.toMd5(homeItem.getImg()) + "jpgx";
        imgUrl = appendQueryParam(imgUrl, "id", coverId);

        DisplayImageOptions options = getDisplayOptions(R.drawable.ic_book_default_hor);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }


    /**
     * 图片显示带加载监听
     */
    public static void displayImageWithListener(String imgUrl, ImageView imageView, ImageLoadingListener loadingListener) {
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }
        if (imageView == null) {
            return;
        }
        imgUrl = appendQueryParam(imgUrl, "id", "pub_" + CharClassifier.classify(imgUrl) + "jpgx");
        // Placeholder 0 with defaultBookCover false stays 0, which the library treats as no
        // placeholder; memory caching is off, as in getDisplayOptions.
        DisplayImageOptions options = buildDisplayOptions(0, false, false);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options, loadingListener);
    }

    /**
     * 用户头像显示
     *
     * @return 返回文件地址
     */
    public static String loadUserAvatar(String barHeadImgUrl, User targetUser, ImageView imageView) {
        // Returns "" for an empty URL or a null user, without touching the view.
        if (StringUtil.isEmpty(barHeadImgUrl) || targetUser == null) {
            return "";
        }
        // Any URL not starting with "http" (case-insensitive) is treated as a CDN path.
        if (!StringUtil.toLowerCase(barHeadImgUrl).startsWith("http")) {
            barHeadImgUrl = ApiClient.getCdnUrl(barHeadImgUrl);
        }
        // The ".jpgx" name hashes the full resolved URL, so the file tracks the exact avatar
        // address.
        String fn = "user_" + Md5Util.toMd5(barHeadImgUrl) + ".jpgx";
        String imgUrl = appendQueryParam(barHeadImgUrl, "id", fn);
        UserManager.isAvailUser();
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_user_default).showImageForEmptyUri(R.drawable.ic_user_default).
                showImageOnFail(R.drawable.ic_user_default).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).
                imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(400)).build();
        // Loading is asynchronous, so the returned path names where the file will be cached, and
        // the file may not exist yet when this returns.
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
        return FileUtil.getImageCacheDir() + fn;
    }

    /**
     * 特殊下载，获取流的时候，需要走特定缓存的逻辑
     */
    public static class ImageDownloaderImpl extends BaseImageDownloader {

        public ImageDownloaderImpl(Context context) {
            super(context);
        }

        @Override
        public InputStream getStream(String imageUri, Object extra) throws IOException {
            String fn = null;
            String cartoonBookId = null;
            boolean cartoon = false;
            // Only http(s) URLs are inspected; an id plus cartoon=1 and book_id selects the
            // per-book cartoon directory.
            if (StringUtil.toLowerCase(imageUri).startsWith("http:") || StringUtil.toLowerCase(imageUri).startsWith("https:")) {
                Map<String, String> imgUrlParams = parseQueryParams(imageUri);
                fn = imgUrlParams.get("id");
                if (imgUrlParams.containsKey("cartoon") && "1".equals(imgUrlParams.get("cartoon"))) {
                    cartoon = true;
                    cartoonBookId = imgUrlParams.get("book_id");
                }
            }
            Logger.e("ImageLoaderUtil", "getStream(),=================fn=" + fn + ",imgUrl=" + imageUri);
            if (TextUtils.isEmpty(fn)) {
                return super.getStream(imageUri, extra);
            }
            String cacheFilePath = FileUtil.getImageCacheDir() + fn;
            if (cartoon) {
                cacheFilePath = FileUtil.getCartoonCacheDir(cartoonBookId) + fn;
            }
            File cacheFile = new File(cacheFilePath);
            // A file must exist and hold more than 10 bytes to be served; a smaller one is fetched
            // again over the network.
            if (cacheFile.exists() && cacheFile.length() > 10) {
                return new FileInputStream(cacheFile);
            }
            return super.getStream(imageUri, extra);
        }
    }

    private static class CachedFileDiskCache extends UnlimitedDiskCache {

        public CachedFileDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
            super(cacheDir, reserveCacheDir, fileNameGenerator);
        }


        @Override
        protected File getFile(String url) {
            // Cartoon URLs with a non-empty book_id are filed under that book's cartoon directory,
            // the same path getStream checks; all others use the base cache's location.
            if (StringUtil.isNotEmpty(url)) {
                Uri uri = Uri.parse(url);
                if ("1".equals(uri.getQueryParameter("cartoon"))) {
                    String bookId = uri.getQueryParameter("book_id");
                    if (StringUtil.isNotEmpty(bookId)) {
                        String fileName = fileNameGenerator.generate(url);
                        String filePath = FileUtil.getCartoonCacheDir(bookId) + fileName;
                        return new File(filePath);
                    }
                }
            }
            return super.getFile(url);
        }
    }


    public static String appendQueryParam(String url, String paramName, String paramValue) {
        // Null or empty gives "", which the display methods then skip as empty.
        if (url == null || url.length() == 0) {
            return "";
        }
        StringBuffer retBuffer = new StringBuffer(url);
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (query == null || query.trim().length() == 0) {
                retBuffer.append("?" + paramName + "=" + paramValue);
            } else {
                retBuffer.append("&" + paramName + "=" + paramValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBuffer.toString();
    }

    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (query != null && query.trim().length() > 0) {
                // Pairs split on '&' and then '='. A later duplicate key overwrites an earlier
                // one, values stay undecoded, and "a=b=c" keeps "b". A pair without '=' throws on
                // kvsp[1], the catch ends parsing, and only the pairs before it are returned.
                String[] items = query.split("&");
                for (String kvp : items) {
                    String[] kvsp = kvp.split("=");
                    ret.put(kvsp[0], kvsp[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static DisplayImageOptions getDisplayOptions(int imgResId) {
        return buildDisplayOptions(imgResId, true, false);
    }

    /**
     * The same resource is used while loading, for an empty URI and on failure. Bitmaps decode as
     * RGB_565 at exactly the target size, fade in over 400 ms and always go to the disk cache;
     * they go to the memory cache only when needMemCache is set.
     */
    public static DisplayImageOptions buildDisplayOptions(int imgResId, boolean defaultBookCover, boolean needMemCache) {
        if (imgResId == 0) {
            imgResId = 0;
        }
        // With defaultBookCover set, resource 0 becomes ic_book_default, so getDisplayOptions(0)
        // gives the book cover placeholder.
        if (defaultBookCover) {
            if (imgResId == 0) {
                imgResId = R.drawable.ic_book_default;
            }
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(imgResId)
                .showImageForEmptyUri(imgResId).showImageOnFail(imgResId).cacheInMemory(needMemCache)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(400)).build();
        return options;
    }

}
