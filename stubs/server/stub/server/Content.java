// Part of the stand-in for the app's server, written for this project: the server's own data
// (news and activity articles, their pictures, the firmware file) and its HTML pages.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Content {

	private Content() {
	}

	// Title and summary, English then Chinese.
	private static final String[][] NEWS = {
			{ "Ten thousand steps a day", "Where the well-known daily goal comes from and what it is good for.",
					"每天一万步", "这个常见的每日目标从何而来，又有什么好处。" },
			{ "A walk after meals", "Fifteen minutes of walking after a meal helps keep blood sugar even.",
					"饭后散步", "饭后步行十五分钟有助于平稳血糖。" },
			{ "How much sleep adults need", "Seven to nine hours a night, and why regular hours matter as much.",
					"成年人需要多少睡眠", "每晚七到九小时，规律作息同样重要。" },
			{ "Deep sleep and light sleep", "What the band measures at night and how to read the two phases.",
					"深睡与浅睡", "手环夜间测量的内容，以及如何看懂两种睡眠阶段。" },
			{ "Stretching around a run", "Warm up before, stretch after: five simple moves.",
					"跑步前后的拉伸", "跑前热身，跑后拉伸：五个简单动作。" },
			{ "Drinking during exercise", "Small sips every fifteen minutes beat a large bottle at the end.",
					"运动中如何补水", "每十五分钟少量饮水，胜过运动结束后一次喝很多。" },
			{ "Stand up every hour", "Long sitting slows the body down; the sit reminder helps.",
					"每小时起身活动", "久坐让身体变慢，久坐提醒可以帮忙。" },
			{ "Stairs instead of the lift", "A few floors a day add up to a real workout over a week.",
					"以楼梯代替电梯", "每天爬几层楼，一周下来就是一次真正的锻炼。" },
			{ "Choosing running shoes", "Fit, cushioning and when to replace them.",
					"如何选择跑鞋", "合脚、缓震，以及何时更换。" },
			{ "Exercise in cold weather", "Layers, a longer warm-up and shorter sessions.",
					"冬季运动注意事项", "分层穿衣、延长热身、缩短时长。" },
			{ "Calories from steps", "How the app turns your steps, height and weight into calories.",
					"从步数估算卡路里", "应用如何根据步数、身高和体重估算卡路里。" },
			{ "Rest days matter", "The body gets stronger between workouts, not during them.",
					"休息日同样重要", "身体是在两次锻炼之间变强的。" } };

	private static final String[][] ACTIVITIES = {
			{ "Spring city walk, 5 km", "Walk the old town with us on Saturday morning.",
					"春季城市健步走 5 公里", "周六上午和我们一起走老城。" },
			{ "Thirty-day step challenge", "Reach your goal thirty days in a row and earn a badge.",
					"三十天步数挑战", "连续三十天达成目标即可获得徽章。" },
			{ "Weekend park run", "Every Sunday at eight, all paces welcome.", "周末公园跑",
					"每周日八点，欢迎各种配速。" },
			{ "Team step contest at work", "Form a team of five and compare steps for a month.",
					"公司团队步数赛", "五人组队，比拼一个月的步数。" },
			{ "Riverside night run", "An easy 6 km along the river after work.", "江边夜跑",
					"下班后沿江轻松跑 6 公里。" },
			{ "Family hiking day", "A short trail for parents and children.", "亲子徒步日",
					"适合父母和孩子的短途步道。" },
			{ "Early to bed week", "Go to sleep before eleven for seven nights and compare your sleep.",
					"早睡一周计划", "连续七晚十一点前入睡，对比睡眠变化。" },
			{ "Stair climbing race", "Thirty floors, one winner in each age group.", "登楼梯比赛",
					"三十层楼，每个年龄组一名冠军。" },
			{ "Charity walk: steps for books", "Every 10,000 steps buys a book for a school library.",
					"公益健步走：步数换图书", "每一万步为学校图书馆捐一本书。" },
			{ "Half marathon training plan", "Twelve weeks from 5 km to 21 km.", "半程马拉松训练计划",
					"十二周从 5 公里到 21 公里。" },
			{ "Lunch break walking group", "Twenty minutes around the block, every weekday.", "午间健步小组",
					"每个工作日绕街区走二十分钟。" },
			{ "Year-end step ranking", "See where your year's steps place you.", "年终步数排行",
					"看看你全年的步数排在哪里。" } };

	/** The articles: per kind and language, newest first; ids from 1. */
	static List<StubServer.Article> articles() {
		List<StubServer.Article> list = new ArrayList<StubServer.Article>();
		int id = 1;
		for (int type = 1; type <= 2; type++) {
			String[][] topics = type == 1 ? ACTIVITIES : NEWS;
			for (int lang = 1; lang <= 2; lang++) {
				for (int i = 0; i < topics.length; i++) {
					String[] t = topics[i];
					boolean zh = lang == 1;
					String title = zh ? t[2] : t[0];
					String summary = zh ? t[3] : t[1];
					String more = zh
							? (type == 1 ? "报名请在应用内联系我们，活动当天请佩戴手环并同步数据。" : "坚持佩戴手环，每天查看步数和睡眠，逐步养成好习惯。")
							: (type == 1 ? "Sign up in the app, wear your band on the day and sync your steps afterwards."
									: "Wear your band every day and look at your steps and sleep: small habits add up.");
					Calendar c = Calendar.getInstance(Locale.ROOT);
					c.clear();
					c.set(2015, Calendar.JUNE, 30, 9, 30, 0);
					c.add(Calendar.DAY_OF_MONTH, -5 * i - type);
					String inTime = String.format(Locale.ROOT, "%tF %<tT", c);
					list.add(new StubServer.Article(id++, type, String.valueOf(lang), title, summary,
							summary + "\n\n" + more, zh ? "编辑部" : "Editors", inTime, 20 + (i * 37) % 90));
				}
			}
		}
		return list;
	}

	/** A PNG of one colour with a lighter band across it. */
	static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0);
				boolean band = y > height / 3 && y < height * 2 / 3;
				for (int x = 0; x < width; x++) {
					int c = band ? lighter(rgb) : rgb;
					raw.write(c >> 16 & 0xff);
					raw.write(c >> 8 & 0xff);
					raw.write(c & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, width);
			int32(ihdr, height);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int lighter(int rgb) {
		int r = (rgb >> 16 & 0xff) + 255 >> 1, g = (rgb >> 8 & 0xff) + 255 >> 1, b = (rgb & 0xff) + 255 >> 1;
		return r << 16 | g << 8 | b;
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(t);
		out.write(data);
		int32(out, (int) crc.getValue());
	}

	/** A firmware image of the given version as Intel HEX: 4 KB of code, 16 bytes a record. */
	static byte[] firmwareHex(int version) {
		Random random = new Random(version);
		StringBuilder sb = new StringBuilder();
		for (int addr = 0; addr < 4096; addr += 16) {
			byte[] data = new byte[16];
			random.nextBytes(data);
			if (addr == 0) {
				data[0] = (byte) version;
			}
			int sum = 16 + (addr >> 8) + (addr & 0xff);
			sb.append(String.format(Locale.ROOT, ":10%04X00", addr));
			for (byte b : data) {
				sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
				sum += b & 0xff;
			}
			sb.append(String.format(Locale.ROOT, "%02X\r\n", -sum & 0xff));
		}
		sb.append(":00000001FF\r\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static String esc(Object o) {
		String s = String.valueOf(o);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
				+ "h1{font-size:20px}.t{color:#888;font-size:12px}table{border-collapse:collapse}"
				+ "td{padding:2px 6px;font-size:12px}</style></head><body>\n" + body + "\n</body></html>\n";
	}

	static String newsPage(StubServer.Article a) {
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>").append(esc(a.title)).append("</h1>\n<p class=\"t\">").append(esc(a.inTime))
				.append(" &middot; ").append(esc(a.author)).append(" &middot; ").append(a.lang.equals("1") ? "阅读 " + a.viewCount : a.viewCount + " views")
				.append("</p>\n<img src=\"/img/news-").append(a.id).append("-l.png\" width=\"100%\" alt=\"\">\n");
		for (String p : a.content.split("\n\n")) {
			sb.append("<p>").append(esc(p)).append("</p>\n");
		}
		return page(a.title, sb.toString());
	}

	static String notFoundPage(boolean zh) {
		return page(zh ? "未找到" : "Not found", zh ? "<p>没有找到这篇文章。</p>" : "<p>There is no such article.</p>");
	}

	/** The day's steps as bars per hour, with the totals. */
	static String chartPage(String date, int[] hours, boolean zh) {
		String title = zh ? date + " 步数" : "Steps on " + date;
		if (hours == null) {
			return page(title, "<h1>" + esc(title) + "</h1><p>" + (zh ? "这一天没有数据。" : "No data for this day.") + "</p>");
		}
		int total = 0, max = 0, peak = 0, active = 0;
		for (int h = 0; h < hours.length; h++) {
			total += hours[h];
			if (hours[h] > max) {
				max = hours[h];
				peak = h;
			}
			if (hours[h] > 0) {
				active++;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>").append(esc(title)).append("</h1>\n<p>")
				.append(zh ? "总步数：" : "Total steps: ").append(total).append("<br>")
				.append(zh ? "活动小时：" : "Active hours: ").append(active).append("<br>")
				.append(zh ? "最多的一小时：" : "Busiest hour: ")
				.append(max > 0 ? String.format(Locale.ROOT, "%02d:00 (%d)", peak, max) : "-").append("</p>\n");
		sb.append("<table id=\"hours\">\n");
		for (int h = 0; h < hours.length; h++) {
			int w = max > 0 ? hours[h] * 200 / max : 0;
			sb.append(String.format(Locale.ROOT,
					"<tr><td>%02d:00</td><td><div style=\"background:#3a9;height:10px;width:%dpx\"></div></td><td>%d</td></tr>\n",
					h, w, hours[h]));
		}
		sb.append("</table>");
		return page(title, sb.toString());
	}

	/** A night's report from the app's sleep JSON (date, beginTime, endTime, hours, items). */
	static String sleepPage(Map<?, ?> night, boolean zh) {
		String date = str(night.get("date"));
		double sleep = num(night.get("sleepHour")), deep = num(night.get("deepSleepHour")),
				light = num(night.get("lightSleepHour"));
		int wake = (int) num(night.get("wakeCount"));
		String title = zh ? date + " 睡眠报告" : "Sleep report, " + date;
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>").append(esc(title)).append("</h1>\n<table>\n");
		row(sb, zh ? "入睡" : "Went to sleep", hm(str(night.get("beginTime"))));
		row(sb, zh ? "醒来" : "Woke up", hm(str(night.get("endTime"))));
		row(sb, zh ? "在床时长" : "Time in bed", fmt(sleep) + (zh ? " 小时" : " h"));
		row(sb, zh ? "深睡" : "Deep sleep", fmt(deep) + (zh ? " 小时" : " h"));
		row(sb, zh ? "浅睡" : "Light sleep", fmt(light) + (zh ? " 小时" : " h"));
		row(sb, zh ? "醒来次数" : "Times awake", String.valueOf(wake));
		int deepShare = sleep > 0 ? (int) Math.round(deep * 100 / sleep) : 0;
		row(sb, zh ? "深睡比例" : "Deep share", deepShare + "%");
		sb.append("</table>\n");
		Object items = night.get("items");
		if (items instanceof List && !((List<?>) items).isEmpty()) {
			double all = 0;
			for (Object o : (List<?>) items) {
				all += o instanceof Map ? num(((Map<?, ?>) o).get("duration")) : 0;
			}
			sb.append("<div id=\"phases\" style=\"display:flex;height:24px;margin:12px 0\">");
			for (Object o : (List<?>) items) {
				if (!(o instanceof Map) || all <= 0) {
					continue;
				}
				double d = num(((Map<?, ?>) o).get("duration"));
				int status = (int) num(((Map<?, ?>) o).get("status"));
				String color = status == 1 ? "#236" : status == 2 ? "#69c" : "#fc6";
				sb.append(String.format(Locale.ROOT, "<div style=\"background:%s;width:%.2f%%\"></div>", color,
						d * 100 / all));
			}
			sb.append("</div>\n<p class=\"t\">")
					.append(zh ? "深蓝：深睡 &middot; 浅蓝：浅睡 &middot; 黄色：清醒" : "dark blue: deep &middot; light blue: light &middot; yellow: awake")
					.append("</p>\n");
		}
		String verdict;
		if (sleep < 6) {
			verdict = zh ? "睡眠不足，今晚试着早点上床。" : "Too little sleep: try going to bed earlier tonight.";
		} else if (sleep > 9) {
			verdict = zh ? "睡得较长，注意保持规律作息。" : "A long night: keep regular hours.";
		} else if (deepShare < 20) {
			verdict = zh ? "时长合适，但深睡偏少。" : "Enough hours, but little deep sleep.";
		} else {
			verdict = zh ? "睡眠良好。" : "A good night's sleep.";
		}
		sb.append("<p><b>").append(esc(verdict)).append("</b></p>");
		return page(title, sb.toString());
	}

	static String unreadableSleepPage(boolean zh) {
		return page(zh ? "睡眠报告" : "Sleep report",
				zh ? "<p>无法读取这一晚的睡眠数据。</p>" : "<p>The night's sleep data could not be read.</p>");
	}

	private static void row(StringBuilder sb, String k, String v) {
		sb.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v)).append("</td></tr>\n");
	}

	private static String str(Object o) {
		return o == null ? "" : o instanceof Double && ((Double) o) == Math.rint((Double) o)
				? String.valueOf(((Double) o).longValue()) : o.toString();
	}

	private static double num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return o == null ? 0 : Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** "22:5" as "22:05". */
	private static String hm(String s) {
		String[] p = s.split(":");
		try {
			return String.format(Locale.ROOT, "%02d:%02d", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
		} catch (RuntimeException e) {
			return s;
		}
	}
}
