/*
 * Groups the SDK's fixed value sets as enums nested in holder classes, one holder per area:
 * location, network, URL method, API call, campaign events and profile fields, plus a top-level
 * push type. Several enums carry a wire string that toString returns instead of the constant name,
 * or an integer code read through a getter, so callers can send or compare those values rather
 * than the Java identifiers. Every stored value is final and fixed when the class loads.
 */
package velverix.constants;

public class SdkConstants {

    public static final class LocationConstants {
        /**
         * toString yields the lowercase label, so printing or concatenating a value gives for
         * example "transit" for TRANSPORT rather than its constant name.
         */
        public enum LocationType{
            HOME("home"),
            OFFICE("office"),
            TRANSPORT("transit"),
            OTHER("other");

            private final String name;

            LocationType(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }

    public static final class NetworkConstants {
        public enum NetworkType {
            NO_NETWORK(0),WIFI_NETWORK(1),TWOG_NETWORK(2),THREEG_NETWORK1(3),FOURG_NETWORK1(4);

            private final int networkTypeCode;
            private NetworkType(int code) {
                networkTypeCode=code;
            }

            /**
             * Switches on the stored code, not on the constant, so FOURG_NETWORK1 (code 4) gives
             * "4G"; the "Unknown" branch is reached only by a code outside 0 to 4, which no
             * constant holds.
             */
            public String getDescription(){
                String codeDescription;
                switch (networkTypeCode){
                    case 0:{
                        codeDescription="No Network";
                        break;
                    }
                    case 1:{
                        codeDescription="WIFI";
                        break;
                    }
                    case 2:{
                        codeDescription="2G";
                        break;
                    }
                    case 3:{
                        codeDescription="3G";
                        break;
                    }
                    case 4:{
                        codeDescription="4G";
                        break;
                    }
                    default:{
                        codeDescription="Unknown";
                        break;
                    }
                }
                return codeDescription;
            }
        }
    }

    public static final class UrlConstants{
        public enum UrlType{
            /**
             * getCode returns 0, 1 or 2 in declaration order, which here matches each constant's
             * ordinal.
             */
            NO_UrlType(0),GET_UrlType(1),POST_UrlType(2);

            private final int code;
            private UrlType(int code){
                this.code=code;
            }
            public int getCode(){
                return code;
            }
        }
    }

    public static final class ApiConstants{
        public enum ApiType{
            NO_APIType(0),CMP_REPORTAPI(1),FRST_INITIALIZE_API(2);
            private final int code;

            private ApiType(int code){
                this.code=code;
            }
            public int getCode(){
                return code;
            }
        }
    }

    public static final class CampaignConstants {
        /**
         * Each constant carries a short label returned by toString, a numeric code from getCode
         * and an event name from getEventName, so CmpTypeClicked gives "clicked", 300 and
         * "Campaign_Clicked". The codes are not contiguous: 100 to 400, then 1000 and 1001, then
         * 2001 to 2003.
         */
        public enum CampaignEventType {
            CmpTypeReceived("received",100,"Campaign_Received"),
            CmpTypeViewed("viewed",200,"Campaign_Viewed"),
            CmpTypeClicked("clicked",300,"Campaign_Clicked"),
            CmpTypeDeleted("deleted",400,"Campaign_Deleted"),
            CmpTypeRating("rating",1000,"Campaign_Rating"),
            CmpTypeSurvey("survey",1001,"Campaign_Survey"),
            CmpPushTypeBtn1("PushBtn1", 2001,"Campaign_PushBtn1"),
            CmpPushTypeBtn2("PushBtn2", 2002,"Campaign_PushBtn2"),
            CmpPushTypeBtn3("PushBtn3", 2003,"Campaign_PushBtn3");


            private final String name;
            private final int code;
            private final String eventName;

            CampaignEventType(String name, int code, String eventName) {
                this.name = name;
                this.code = code;
                this.eventName = eventName;
            }

            public int getCode() {
                return code;
            }

            public String getEventName() {
                return eventName;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }

    public static final class ProfileConstants {
        /**
         * toString returns the lowercase key, such as "stepcount" for STEPCOUNT.
         */
        public enum ProfileField {
            GENDER("gender"),
            HEIGHT("height"),
            WEIGHT("weight"),
            INTEREST("interest"),
            ACTIVITY("activity"),
            LOCATION("location"),
            TIME("time"),
            STEPCOUNT("stepcount"),
            EVENTS("events"),
            VARIABLES("variables");

            private final String name;

            ProfileField(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }

    /**
     * Has no fields, so toString and name() both return the constant name as written, for example
     * "FCM".
     */
    public enum PushType {
        None,
        All,
        GCM,
        FCM;
    }

}
