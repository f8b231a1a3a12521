/*
 * Part of the server stand-in (see PrayerServer): the five daily prayer times from a place's
 * coordinates by the usual solar formulas (fajr 18 degrees, isha 17 degrees below the horizon,
 * asr at a shadow of one length, maghrib at sunset).
 */
package standin;

final class PrayerTimes {

    private PrayerTimes() {
    }

    /** Fajr, dhuhr, asr, maghrib, isha in minutes after local midnight. */
    static int[] of(int year, int month, int day, double lat, double lon, int utcOffset) {
        double d = julianDay(year, month, day) - 2451545.0;
        double g = fix(357.529 + 0.98560028 * d, 360);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = fix(q + 1.915 * sin(g) + 0.020 * sin(2 * g), 360);
        double e = 23.439 - 0.00000036 * d;
        double ra = fix(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15, 24);
        double decl = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double noon = fix(12 + utcOffset - lon / 15 - (q / 15 - ra), 24);
        double asrAngle = -Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        double[] hours = {
            noon - arc(18, lat, decl),
            noon,
            noon + arc(asrAngle, lat, decl),
            noon + arc(0.833, lat, decl),
            noon + arc(17, lat, decl),
        };
        int[] minutes = new int[5];
        for (int i = 0; i < 5; i++) minutes[i] = (int) Math.round(hours[i] * 60);
        return minutes;
    }

    /** Hours from noon until the sun stands the given angle below the horizon. */
    private static double arc(double angle, double lat, double decl) {
        double c = (-sin(angle) - sin(decl) * sin(lat)) / (cos(decl) * cos(lat));
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c)))) / 15;
    }

    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = year / 100;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - a + a / 4 - 1524.5;
    }

    private static double fix(double v, double range) {
        return v - range * Math.floor(v / range);
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(deg));
    }
}
