// Stand-in for the audio platform's open-API client: computes categories, album pages, searches, track pages, hot words and announcers from the catalogue in stubs/resources/xmly, answering on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.HotWord;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers every request from a bundled JSON catalogue, loaded once and cached, instead of calling
 * the platform's web API; each answer is posted to the main looper.
 */
public class CommonRequest {
    private static final String CATALOGUE = "xmly/catalogue.json";
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static Catalogue catalogue;
    private int pageSize = 20;

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /**
     * Context and secret are ignored, so requests here work without any valid key, unlike the SDK,
     * which needs init with the app's secret first.
     */
    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int pageSize) {
        this.pageSize = pageSize;
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        answer(callBack, c -> {
            List<Category> list = new ArrayList<Category>();
            for (Catalogue.Cat cat : c.categories) {
                list.add(new Category(cat.id, cat.name));
            }
            return new CategoryList(list);
        });
    }

    public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callBack) {
        answer(callBack, c -> {
            final Map<String, Long> plays = new HashMap<String, Long>();
            for (Catalogue.Alb a : c.albums) {
                plays.put(a.title, a.playCount);
                for (Catalogue.Trk t : a.tracks) {
                    plays.put(t.title, (long) t.playCount);
                }
            }
            List<String> titles = new ArrayList<String>(plays.keySet());
            Collections.sort(titles, (x, y) -> plays.get(y).compareTo(plays.get(x)));
            List<HotWord> words = new ArrayList<HotWord>();
            // Hot words come from catalogue play counts, not the platform's search statistics:
            // with titles A at 50 plays, B at 90 and C at 10, and top 2, the answer is B then A;
            // an album and a track with the same title keep the later count.
            int top = Integer.parseInt(params.get("top"));
            for (int i = 0; i < titles.size() && i < top; i++) {
                words.add(new HotWord(titles.get(i)));
            }
            return new HotWordList(words);
        });
    }

    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        answer(callBack, c -> {
            long categoryId = Long.parseLong(params.get("category_id"));
            List<Catalogue.Alb> found = new ArrayList<Catalogue.Alb>();
            // Albums are always ordered by play count, highest first; any sort or dimension value
            // in params is ignored, whereas the open API orders by the parameter it is given.
            for (Catalogue.Alb a : byPlayCount(c.albums)) {
                if (categoryId == 0 || a.category == categoryId) {
                    found.add(a);
                }
            }
            return new AlbumList(albums(page(found, params)), totalPage(found.size()), categoryId);
        });
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        answer(callBack, c -> {
            long categoryId = Long.parseLong(params.get("category_id"));
            String q = params.get("q");
            List<Catalogue.Alb> found = new ArrayList<Catalogue.Alb>();
            for (Catalogue.Alb a : byPlayCount(c.albums)) {
                if (q != null && (categoryId == 0 || a.category == categoryId) && matches(a, q.toLowerCase())) {
                    found.add(a);
                }
            }
            return new SearchAlbumList(albums(page(found, params)), totalPage(found.size()));
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        answer(callBack, c -> {
            long albumId = Long.parseLong(params.get("album_id"));
            List<Catalogue.Trk> found = new ArrayList<Catalogue.Trk>();
            Catalogue.Alb album = null;
            for (Catalogue.Alb a : c.albums) {
                if (a.id == albumId) {
                    album = a;
                    found.addAll(a.tracks);
                }
            }
            if ("desc".equals(params.get("sort"))) {
                Collections.reverse(found);
            }
            List<Track> tracks = new ArrayList<Track>();
            for (Catalogue.Trk t : page(found, params)) {
                tracks.add(track(album, t));
            }
            return new TrackList(tracks, totalPage(found.size()), found.size());
        });
    }

    public static void getAnnouncerList(Map<String, String> params, IDataCallBack<AnnouncerList> callBack) {
        answer(callBack, c -> {
            long vCategoryId = Long.parseLong(params.get("vcategory_id"));
            String q = params.get("q");
            Set<String> names = new LinkedHashSet<String>();
            List<Catalogue.Alb> found = new ArrayList<Catalogue.Alb>();
            for (Catalogue.Alb a : c.albums) {
                if (q != null && a.announcer.contains(q) && (vCategoryId == 0 || a.announcerCategory == vCategoryId)
                        && names.add(a.announcer)) {
                    found.add(a);
                }
            }
            List<Announcer> announcers = new ArrayList<Announcer>();
            for (Catalogue.Alb a : page(found, params)) {
                announcers.add(announcer(a));
            }
            return new AnnouncerList(announcers);
        });
    }

    private interface Query<T> {
        T from(Catalogue catalogue) throws Exception;
    }

    /**
     * Any exception, including a missing or non-numeric parameter such as page or category_id,
     * becomes onError(-1, …) rather than a server error code.
     */
    private static <T> void answer(final IDataCallBack<T> callBack, final Query<T> query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = query.from(catalogue());
            } catch (Exception e) {
                callBack.onError(-1, "目录读取失败: " + e);
                return;
            }
            callBack.onSuccess(result);
        });
    }

    private static synchronized Catalogue catalogue() throws IOException {
        if (catalogue == null) {
            InputStream in = CommonRequest.class.getClassLoader().getResourceAsStream(CATALOGUE);
            if (in == null) {
                throw new FileNotFoundException(CATALOGUE);
            }
            try {
                catalogue = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Catalogue.class);
            } finally {
                in.close();
            }
        }
        return catalogue;
    }

    private static List<Catalogue.Alb> byPlayCount(List<Catalogue.Alb> albums) {
        List<Catalogue.Alb> sorted = new ArrayList<Catalogue.Alb>(albums);
        Collections.sort(sorted, (x, y) -> Long.valueOf(y.playCount).compareTo(x.playCount));
        return sorted;
    }

    private static boolean matches(Catalogue.Alb a, String q) {
        if (a.title.toLowerCase().contains(q) || a.intro.toLowerCase().contains(q) || a.announcer.toLowerCase().contains(q)) {
            return true;
        }
        for (Catalogue.Trk t : a.tracks) {
            if (t.title.toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Page size is the value set by setDefaultPagesize, and any count in params is ignored; page 2
     * with size 20 gives items 20 to 39, and page 0 or less gives an empty list.
     */
    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int size = INSTANCE.pageSize;
        int from = (Integer.parseInt(params.get("page")) - 1) * size;
        List<T> out = new ArrayList<T>();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static int totalPage(int count) {
        return (count + INSTANCE.pageSize - 1) / INSTANCE.pageSize;
    }

    private static List<Album> albums(List<Catalogue.Alb> found) throws IOException {
        List<Album> albums = new ArrayList<Album>();
        for (Catalogue.Alb a : found) {
            Album album = new Album();
            album.setId(a.id);
            album.setAlbumTitle(a.title);
            album.setAlbumIntro(a.intro);
            album.setAnnouncer(announcer(a));
            album.setIncludeTrackCount(a.tracks.size());
            String cover = url(a.cover);
            album.setCoverUrlSmall(cover);
            album.setCoverUrlMiddle(cover);
            album.setCoverUrlLarge(cover);
            album.setUpdatedAt(a.updatedAt);
            album.setPlayCount(a.playCount);
            albums.add(album);
        }
        return albums;
    }

    private static Announcer announcer(Catalogue.Alb a) {
        Announcer announcer = new Announcer();
        announcer.setNickname(a.announcer);
        announcer.setvCategoryId(a.announcerCategory);
        return announcer;
    }

    private static Track track(Catalogue.Alb a, Catalogue.Trk t) throws IOException {
        Track track = new Track();
        track.setDataId(t.id);
        track.setTrackTitle(t.title);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(a.id);
        album.setAlbumTitle(a.title);
        track.setAlbum(album);
        track.setAnnouncer(announcer(a));
        track.setKind("track");
        track.setPlayCount(t.playCount);
        String cover = url(a.cover);
        track.setCoverUrlSmall(cover);
        track.setCoverUrlMiddle(cover);
        track.setCoverUrlLarge(cover);
        track.setDuration(t.duration);
        String audio = url(t.file);
        track.setPlayUrl32(audio);
        track.setPlayUrl64(audio);
        track.setDownloadUrl(audio);
        track.setDownloadSize(t.size);
        return track;
    }

    /**
     * A catalogue file is named by its classpath path. Unpacked class folders give a file: URL as is;
     * from inside a jar or apk the file is copied once to the temp folder (the app's cache on a device),
     * so that MediaPlayer and downloads can open it.
     */
    private static String url(String path) throws IOException {
        URL url = CommonRequest.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new FileNotFoundException(path);
        }
        if ("file".equals(url.getProtocol())) {
            return url.toString();
        }
        File file = new File(System.getProperty("java.io.tmpdir"), path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            InputStream in = url.openStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            part.renameTo(file);
        }
        return file.toURI().toString();
    }

    private static class Catalogue {
        List<Cat> categories;
        List<Alb> albums;

        static class Cat {
            long id;
            String name;
        }

        static class Alb {
            long id;
            long category;
            String title;
            String intro;
            String announcer;
            long announcerCategory;
            String cover;
            long playCount;
            long updatedAt;
            List<Trk> tracks;
        }

        static class Trk {
            long id;
            String title;
            String file;
            int duration;
            long size;
            int playCount;
        }
    }
}
