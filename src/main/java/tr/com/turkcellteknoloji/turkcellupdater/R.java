package tr.com.turkcellteknoloji.turkcellupdater;

public final class R {

    public static final class id {
        public static final int dialog_update_found_message = 2131362104;
        public static final int dialog_update_found_warning = 2131362105;
        public static final int dialog_update_found_what_is_new = 2131362106;
        public static final int dialog_update_message_image = 2131362102;
        public static final int dialog_update_message_progress = 2131362101;
        public static final int dialog_update_message_switcher = 2131362100;
        public static final int dialog_update_message_text = 2131362103;
    }

    public static final class string {
        public static final int close = 2131492922;
        public static final int continue_ = 2131492985;
        public static final int downloading_new_version = 2131492998;
        public static final int error_occured = 2131493002;
        public static final int exit_application = 2131493003;
        public static final int install = 2131493011;
        public static final int launch = 2131493013;
        public static final int remind_me_later = 2131493055;
        public static final int service_is_not_available = 2131493061;
        public static final int update_couldn_t_be_completed = 2131493081;
        public static final int update_found = 2131493082;
        public static final int update_required = 2131493083;
        public static final int view = 2131493088;
    }

    public static final class layout {
        public static final int updater_dialog_message = 2130903131;
        public static final int updater_dialog_update_found = 2130903132;
    }

    public static final class drawable {
        public static final int updater_warning = 2130837740;
    }
}
