package com.zenbefen.android.widget.fimg;

public final class R
{

    public static final class color
    {

        public static final int blue = 0x7f060000;
        public static final int circle_percent_bg = 0x7f060003;
        public static final int transparent = 0x7f060002;
        public static final int white = 0x7f060001;

    }

    public static final class drawable
    {

        public static final int ic_launcher = 0x7f020022;
    }

    public static final class dimen
    {
        public static final int normal_gif_webview_margin_left = 0x7f070000;
        public static final int normal_gif_webview_margin_right = 0x7f070001;
    }

    public static final class layout
    {

        public static final int galleryactivity_item = 0x7f030005;
        public static final int galleryactivity_layout = 0x7f030006;
    }

    public static final class id
    {

        public static final int animation = 0x7f0a001d;
        public static final int error = 0x7f0a0018;
        public static final int gif = 0x7f0a0016;
        public static final int image = 0x7f0a0014;
        public static final int large = 0x7f0a0017;
        public static final int loading = 0x7f0a0015;
        public static final int pager = 0x7f0a001a;
        public static final int position = 0x7f0a001b;
        public static final int sum = 0x7f0a001c;
        public static final int wait = 0x7f0a0019;

    }

    public static final class string
    {

        public static final int app_name = 0x7f080000;
        public static final int wait_for_download_picture = 0x7f080002;
        public static final int picture_read_failed = 0x7f080001;
        public static final int please_deleted_cache_dir = 0x7f080004;
        public static final int picture_cant_download_or_sd_cant_read = 0x7f080005;
        public static final int something_error = 0x7f080003;
        public static final int download_finished_but_cant_read_picture_file = 0x7f080006;
        public static final int timeout = 0x7f080008;
        public static final int copy_link_to_clipboard = 0x7f080009;
        public static final int share = 0x7f08000a;
        public static final int save_pic_album = 0x7f08000b;
        public static final int copy_successfully = 0x7f08000c;
        public static final int cant_save_pic = 0x7f08000d;
        public static final int picture_is_too_large_to_read_so_gallery_load_thumbnails_of_this_picture = 0x7f080007;
    }

	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
		public static final int FullImageViewStyle = 0x7f090002;
	}
    
}
