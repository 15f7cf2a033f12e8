package com.welteto;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int action_commands=0x7f08003A;
        public static final int action_settings=0x7f080039;
        public static final int getDataText=0x7f080034;
        public static final int mainframelayout=0x7f080001;
        public static final int onglet1=0x7f080002;
        public static final int onglet2=0x7f080003;
        public static final int pairedButton=0x7f080035;
        public static final int pairedList=0x7f080036;
        public static final int scanButton=0x7f080037;
        public static final int scanList=0x7f080038;
        public static final int seekBar10=0x7f08001A;
        public static final int seekBar10Pin=0x7f080019;
        public static final int seekBar10Value=0x7f08001B;
        public static final int seekBar11=0x7f08001E;
        public static final int seekBar11Pin=0x7f08001D;
        public static final int seekBar11Value=0x7f08001F;
        public static final int seekBar3=0x7f08000A;
        public static final int seekBar3Pin=0x7f080009;
        public static final int seekBar3Value=0x7f08000B;
        public static final int seekBar5=0x7f08000E;
        public static final int seekBar5Pin=0x7f08000D;
        public static final int seekBar5Value=0x7f08000F;
        public static final int seekBar6=0x7f080012;
        public static final int seekBar6Pin=0x7f080011;
        public static final int seekBar6Value=0x7f080013;
        public static final int seekBar9=0x7f080016;
        public static final int seekBar9Pin=0x7f080015;
        public static final int seekBar9Value=0x7f080017;
        public static final int sendDataButton=0x7f080031;
        public static final int sendDataText=0x7f080030;
        public static final int sendFormatButton=0x7f080005;
        public static final int sendFormatHelpButton=0x7f080006;
        public static final int sendFormatText=0x7f080004;
        public static final int tableRow0=0x7f080007;
        public static final int tableRow1=0x7f080008;
        public static final int tableRow10=0x7f08002F;
        public static final int tableRow11=0x7f080032;
        public static final int tableRow12=0x7f080033;
        public static final int tableRow2=0x7f08000C;
        public static final int tableRow3=0x7f080010;
        public static final int tableRow4=0x7f080014;
        public static final int tableRow5=0x7f080018;
        public static final int tableRow6=0x7f08001C;
        public static final int tableRow7=0x7f080020;
        public static final int tableRow8=0x7f080021;
        public static final int tableRow9=0x7f08002E;
        public static final int textView1=0x7f080000;
        public static final int toggleButton10=0x7f08002A;
        public static final int toggleButton11=0x7f08002B;
        public static final int toggleButton12=0x7f08002C;
        public static final int toggleButton13=0x7f08002D;
        public static final int toggleButton2=0x7f080022;
        public static final int toggleButton3=0x7f080023;
        public static final int toggleButton4=0x7f080024;
        public static final int toggleButton5=0x7f080025;
        public static final int toggleButton6=0x7f080026;
        public static final int toggleButton7=0x7f080027;
        public static final int toggleButton8=0x7f080028;
        public static final int toggleButton9=0x7f080029;
    }
    public static final class layout {
        public static final int activity_commands=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int bluetoothdeviceitem=0x7f030002;
        public static final int fragment_commands=0x7f030003;
        public static final int fragment_settings=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_commands=0x7f050002;
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
