/*
 * Produces the text and the tinted icon shown in weather-style template overlays. formatTemplate
 * chooses a value by index: date, place names, weather text, temperature, steps, altitude or
 * speed. It applies fallbacks for altitude, speed and temperature, then puts the value into every
 * "{@}" in the template. Weather data is held in one shared field, loaded from WeatherUtils on
 * first use or replaced through setWeather. Only the exact locale "en_US" selects English names
 * and date words, and letter-case options apply only then.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.text.TextUtils;

import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.asset.AssetStreamProvider;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.library.uxkit.util.weather.WeatherUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 天气图片上的文字信息
 *
 */
public class WeatherInfo {
	private static final String TAG = WeatherInfo.class.getSimpleName();
	static volatile WeatherInfo instance = null;

	private WeatherInfo() {
	}

	public static WeatherInfo getInstance() {
		if (instance == null) {
			synchronized (WeatherInfo.class) {
				instance = new WeatherInfo();
			}
		}
		return instance;
	}

	/**
	 * Letter-case codes read by applyTextCase. They apply only to English text.
	 */
	private static final int TEXT_CASE_ORIGINAL = 0;
	private static final int TEXT_CASE_UPPERCASE = 1;
	private static final int TEXT_CASE_LOWERCASE = 2;
	private static final int TEXT_CASE_CAPITALIZE = 3;

	/**
	 * Once loaded, this is kept for later calls until setWeather replaces it.
	 */
	private Weather weather;
	private Location location;

	/**
	 * 获取日期信息
	 */
	private String formatDate(final String format, boolean isEnglishLocale) {
		if (!TextUtils.isEmpty(format)) {
			try {
				// The locale only changes month and weekday words. A bad pattern is caught and
				// gives null, and formatTemplate then returns the template unchanged.
				return new SimpleDateFormat(format, isEnglishLocale ? Locale.ENGLISH : Locale.CHINESE).format(new Date());
			} catch (Exception e) {
				Debug.logThrowable(e);
			}
		}
		return null;
	}

	/**
	 * 获取地区信息
	 * c1 国家 c2 省份 c3 区域 c4 城市
	 */
	@SuppressLint("DefaultLocale")
	private String replaceWeatherPlaceholders(String template, boolean isEnglishLocale, int textCase) {
		String temp = template;
		if (!TextUtils.isEmpty(template)) {
			// Tokens are replaced in the order c1, c2, c4, c3. For example, "c4, c1" with city
			// "Paris" and country "France", English and case 1, becomes "PARIS, FRANCE".
			if (template.contains("c1")) {
				temp = template.replaceAll("c1", applyTextCase(getLocationPart("c1", isEnglishLocale), isEnglishLocale, textCase));
			}
			if (temp.contains("c2")) {
				temp = temp.replaceAll("c2", applyTextCase(getLocationPart("c2", isEnglishLocale), isEnglishLocale, textCase));
			}
			if (temp.contains("c4")) {
				temp = temp.replaceAll("c4", applyTextCase(getLocationPart("c4", isEnglishLocale), isEnglishLocale, textCase));
			}
			if (temp.contains("c3")) {
				temp = temp.replaceAll("c3", applyTextCase(getLocationPart("c3", isEnglishLocale), isEnglishLocale, textCase));
			}
		}

		String result = temp;
		//包含 the earth 时统一显示为 The Earth
		if (!TextUtils.isEmpty(temp) && temp.toLowerCase().contains("the earth")) {
			// Every other part of the text, such as separators and the other names, is dropped.
			result = "The Earth";
		}
		return result;
	}

	/**
	 * 获取天气信息
	 */
	private String getWeatherText(boolean isEnglishLocale) {
		if (weather == null) {
			weather = WeatherUtils.loadWeather(BaseApplication.getApplication());
		}
		String weatherstr = null;
		if (isEnglishLocale) {
			weatherstr = weather.getWeather_en();
		} else {
			weatherstr = weather.getWeather();
		}
		return weatherstr;
	}

	/**
	 * An unknown type gives null, which applyTextCase turns into empty text.
	 */
	private String getLocationPart(final String type, boolean isEnglishLocale) {
		String result = null;
		if (weather == null) {
			weather = WeatherUtils.loadWeather(BaseApplication.getApplication());
		}
		if ("c1".equals(type)) {
			if (!isEnglishLocale) {
				return weather.getContury();
			}
			result = weather.getContury_en();
		} else if ("c2".equals(type)) {
			if (isEnglishLocale) {
				return weather.getProvince_en();
			}
			return weather.getProvince();
		} else if ("c3".equals(type)) {
			if (isEnglishLocale) {
				return weather.getArea_en();
			}
			return weather.getArea();
		} else if ("c4".equals(type)) {
			if (isEnglishLocale) {
				return weather.getCity_en();
			}
			return weather.getCity();
		}

		return result;

	}

	/**
	 * 大小写控制
	 */
	@SuppressLint("DefaultLocale")
	private String applyTextCase(final String template, boolean isEnglishLocale, int textCase) {
		// A missing place name becomes empty text, as it is used as a replacement.
		String result = template == null ? "" : template;
		// Case codes of zero or less, or unknown codes, leave the text as it is. Code 3 raises
		// only the first character, so "new york" becomes "New york".
		if (!TextUtils.isEmpty(template) && isEnglishLocale && textCase > 0) {
			switch (textCase) {
				case TEXT_CASE_UPPERCASE:
					result = result.toUpperCase();
					break;
				case TEXT_CASE_LOWERCASE:
					result = result.toLowerCase();
					break;
				case TEXT_CASE_CAPITALIZE:
					if (result.length() > 0) {
						String head = result.substring(0, 1);
						result = head.toUpperCase() + result.substring(1);
					}
					break;
				case TEXT_CASE_ORIGINAL:
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * 获取温度
	 */
	private String getTemperature() {
		if (weather == null) {
			weather = WeatherUtils.loadWeather(BaseApplication.getApplication());
		}
		String temperature = weather.getTemp();
		return temperature;
	}

	private String getDefaultAltitude() {
		// Formatting a zero reading gives the text that formatTemplate treats as "no altitude".
		return String.format(BaseApplication.getApplication().getResources().getString(R.string.unit_altitude__meter), 0.0f);
	}

	private String getDefaultSpeed() {
		// This is the zero-speed text that formatTemplate compares against.
		return String.format(BaseApplication.getApplication().getResources().getString(R.string.unit_speed__kmh), 0);
	}

	/**
	 * Loads the PNG named by the weather icon code from the weather_icon assets and recolours it.
	 * Returns null when the code is null or empty, or when the asset cannot be opened or decoded.
	 */
	public Bitmap getWeatherIcon(final int iconColor) {
		Bitmap result = null;
		if (weather == null) {
			weather = WeatherUtils.loadWeather(BaseApplication.getApplication());
		}
		String icon = weather.getIcon();
		if (icon != null) {
			if (icon.length() != 0) {
				String assetPathName = "weather_icon" + "/" + icon + ".png";
				InputStream weatherstream = null;
				try {
					weatherstream = new AssetStreamProvider(assetPathName).open(BaseApplication.getApplication());
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap iconBitmap = BitmapUtil.decodeStream(weatherstream);
				if (BitmapUtil.isBitmapValid(iconBitmap)) {
					Bitmap bitmap = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(),
							iconBitmap.getConfig());
					// The whole new bitmap is first filled with the target colour. The icon then
					// only supplies its shape.
					bitmap.eraseColor(iconColor);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					// DST_IN keeps the colour fill only where the icon has alpha, scaled by that
					// alpha, which tints the icon's outline.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvas.drawBitmap(iconBitmap, 0, 0, paint);
					paint.setXfermode(null);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					result = bitmap;
				}
			}
		}
		return result;
	}

	/**
	 * @param index 文字类型
	 * @param template 输出的文字
	 * @param weather 日期格式或地区模板
	 * @param locale 国家 根据"en_US" 区分大小写 或其他
	 * @param case0 大小写类型
	 * @return result
	 */
	public String formatTemplate(int index, String template, final String weather, final String locale,
			final int case0) {
		if (!TextUtils.isEmpty(template)) {
			String result = null;
			// Only this exact string counts as English, so "en_GB" gets Chinese place names and
			// date words.
			boolean isEnglishLocale = "en_US".equals(locale);
			// An index outside 1 to 7 leaves result null, so the template is returned unchanged.
			switch (index) {
			case 1:
				result = formatDate(weather, isEnglishLocale);
				break;
			case 2:
				result = replaceWeatherPlaceholders(weather, isEnglishLocale, case0);
				break;
			case 3:
				result = getWeatherText(isEnglishLocale);
				break;
			case 4:
				result = getTemperature();
				break;

			case 5:
				result = getStepsText();
				break;

			case 6:
				result = getAltitudeText();
				break;

			case 7:
				result = getSpeedText();
				break;
			}

			/*
			 * 海拔默认值为50 海拔值可能为0，0也需要显示
			 */
			if (index == 6) {
				// Here the bare value "50" is returned, not the template. This happens when there
				// is no location or the altitude formats the same as a zero reading.
				if (TextUtils.isEmpty(result) || getDefaultAltitude().equals(result)) {
					return "50";
				}
			}
			/*
			 * 速度默认0 速度值可能为0，0也需要显示
			 */
			if (index == 7) {
				// A missing location, or a speed that formats like zero, returns the bare "0"
				// instead of the template.
				if (TextUtils.isEmpty(result) || getDefaultSpeed().equals(result)) {
					return "0";
				}
			}

			/*
			 * 温度没有值时的默认值
			 */
			if (index == 4) {
				// A missing temperature returns the bare "26" instead of the template.
				if (TextUtils.isEmpty(result)) {
					return "26";
				}
			}

			/*
			 * 规则：在模板中的符号替换
			 */
			if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(template) && template.contains("{@}")) {
				// Every "{@}" is replaced. For example, template "{@}°" with temperature "18"
				// gives "18°".
				return template.replaceAll("\\{@\\}", result);
			}
			// With an empty result, such as zero steps or a bad date pattern, the template comes
			// back with "{@}" still in it.
			return template;
		}
		return template;
	}

	public void setWeather(final Weather weather) {
		// Null is ignored, so the weather already cached stays in use.
		if (weather != null) {
			this.weather = weather;
		}
	}

	private float steps;

	public String getStepsText() {
		// Zero steps gives null, and index 5 has no fallback, so the template is returned
		// unchanged.
		if (steps == 0) {
			return null;
		}
		return String.format(BaseApplication.getApplication().getResources().getString(R.string.unit_walk__steps), steps);
	}

	public String getAltitudeText() {
		if (location == null) {
			return null;
		}
		return String.format(BaseApplication.getApplication().getResources().getString(R.string.unit_altitude__meter),
				location.getAltitude());
	}

	public String getSpeedText() {
		if (location == null) {
			return null;
		}
		return String.format(BaseApplication.getApplication().getResources().getString(R.string.unit_speed__kmh),
				(int) (location.getSpeed() * 3.6));
	}
}
