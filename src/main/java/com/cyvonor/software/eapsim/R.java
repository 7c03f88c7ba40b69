package com.cyvonor.software.eapsim;

/**
 * Resource identifiers of the application.
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int albback=0x7f040000;
        public static final int white=0x7f040001;
    }
    public static final class drawable {
        public static final int launcher=0x7f020000;
        public static final int logo=0x7f020001;
    }
    public static final class id {
        public static final int configure_button=0x7f070001;
        public static final int toast_layout_root=0x7f070000;
        public static final int uninstall_button=0x7f070002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int appName=0x7f050000;
        public static final int configure=0x7f050001;
        public static final int configuredToast=0x7f050002;
        public static final int logoDescription=0x7f050003;
        public static final int notConfiguredToast=0x7f050004;
        public static final int notUninstalledToast=0x7f050005;
        public static final int uninstall=0x7f050006;
        public static final int uninstalledToast=0x7f050007;
        public static final int wifiConfigurationSSID=0x7f050008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
