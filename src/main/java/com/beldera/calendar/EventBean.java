/*
 * Holds one day's calendar values, and its setters turn raw database text into display text. Time
 * ranges such as "14:01:09-16:43:34" become "14:01 - 16:43", and pipe-separated entries are joined
 * with newlines. An hour of 24 or more is reduced by 24 and prefixed with "(+1d)". When formatting
 * throws a RuntimeException, the raw value is stored unchanged. Paksha keeps only its first word,
 * and getMoonIndex uses it to pick one of the two name tables and turn the day's last tithi into a
 * position from 1 to 15.
 */
package com.beldera.calendar;

import java.util.Date;

public class EventBean {

	/**
	 * Listed in order so that index + 1 is the day's position within the paksha; the two lists
	 * differ only in their final entry.
	 */
	private static String[] krishnaPaksha = { "Prathama", "Dvitiiya",
		"Tritiiya", "Chaturthi", "Panchami", "Shashthi", "Saptami",
		"Ashtami", "Navami", "Dashami", "Ekadashi", "Dvadashi",
		"Trayodashi", "Chaturdashi", "Amavasya" };

	private static String[] shuklaPaksha = { "Prathama", "Dvitiiya",
		"Tritiiya", "Chaturthi", "Panchami", "Shashthi", "Saptami", "Ashtami",
		"Navami", "Dashami", "Ekadashi", "Dvadashi", "Trayodashi",
		"Chaturdashi", "Purnima" };

	private String id ;
	private Date date;
	private String masa;
	private String paksha;
	private String[] tithi;
	private String[] festivals;
	private String rahu;
	private String amrita;
	private String gulika;
	private String yama;
	private String abijithMuhurtha;

	private String durmuhurtha;
	private String varjyam;
	private String nakshatra;
	private String yoga;
	private String karana;
	private String sunRashi;
	private String moonRashi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMasa() {
		return masa;
	}

	public void setMasa(String masa) {
		this.masa = masa;
	}

	public String getPaksha() {
		return paksha;
	}

	public void setPaksha(String paksha) {
		// Keeps only the first space-separated word, so "Krishna Paksha" is stored as "Krishna"; a
		// null argument throws NullPointerException.
		String[] pakshas = paksha.split(" ");
		this.paksha = pakshas[0];
	}

	public String[] getTithi() {
		return tithi;
	}

	public void setTithi(String[] tithi) {
		this.tithi = tithi;
	}

	public String[] getFestivals() {
		return festivals;
	}

	public void setFestivals(String[] festivals) {
		this.festivals = festivals;
	}

	public String getRahu() {
		return rahu;
	}

	public void setRahu(String rahu) {
		this.rahu = formatStartAndTime(rahu);
	}

	public String getAmrita() {
		return amrita;
	}

	public void setAmrita(String amrita) {
		this.amrita = formatStartAndTime(amrita);
	}

	public String getGulika() {
		return gulika;
	}

	public void setGulika(String gulika) {
		this.gulika = formatStartAndTime(gulika);
	}

	public String getYama() {
		return yama;
	}

	public void setYama(String yama) {
		this.yama = formatStartAndTime(yama);
	}

	public boolean isKrishnaPaksha() {
		return paksha.equalsIgnoreCase("Krishna");
	}

	public String getAbijithMuhurtha() {
		return abijithMuhurtha;
	}

	public void setAbijithMuhurtha(String abijithMuhurtha) {
		this.abijithMuhurtha = formatStartAndTime(abijithMuhurtha);
	}

	public String getDurmuhurtha() {
		return durmuhurtha;
	}

	public void setDurmuhurtha(String durmuhurtha) {
		this.durmuhurtha = formatStartAndTime(durmuhurtha);
	}

	public String getVarjyam() {
		return varjyam;
	}

	public void setVarjyam(String varjyam) {
		this.varjyam = formatStartAndTime(varjyam);
	}



	public String getNakshatra() {
		return nakshatra;
	}

	public void setNakshatra(String nakshatra) {
		this.nakshatra = formatNakshatraKind(nakshatra);
	}

	public String getYoga() {
		return yoga;
	}

	public void setYoga(String yoga) {
		this.yoga = formatNakshatraKind(yoga);
	}

	public String getKarana() {
		return karana;
	}

	public void setKarana(String karana) {
		this.karana = formatNakshatraKind(karana);
	}

	public String getSunRashi() {
		return sunRashi;
	}

	public void setSunRashi(String sunRashi) {
		this.sunRashi = formatRashiKind(sunRashi);
	}

	public String getMoonRashi() {
		return moonRashi;
	}

	public void setMoonRashi(String moonRashi) {
		this.moonRashi = formatRashiKind(moonRashi);
	}

	/**
	 * Uses the last tithi, since a day may list several. With paksha "Shukla" and tithi
	 * ["Chaturdashi","Purnima"], Purnima matches index 14 and the result is 15. Any paksha other
	 * than Krishna uses the shukla list. The tithi array must be set and non-empty.
	 */
	public int getMoonIndex(){
		return paksha.equalsIgnoreCase("Krishna")?getMatchedThithi(krishnaPaksha,tithi[tithi.length - 1]):getMatchedThithi(shuklaPaksha,tithi[tithi.length - 1]);
	}

	/**
	 * Matching ignores case; a name not in the list gives 1, the same result as Prathama.
	 */
	private int getMatchedThithi(String[] thithis, String thithi){
		for (int i = 0;i < thithis.length;i++){
			if (thithis[i].equalsIgnoreCase(thithi)){
				return i + 1;
			}
		}
		return 1;
	}

	//Output will be similar to 'Bharani 15:50' for a given 'Bharani 15:50:09'
	private String formatNakshatraKind(String string) {
		return formatMultiples(string, new StringFormatHandler() {
			@Override
			public String format(String string) {
				// Collapses double spaces so that the split gives exactly the name and the time;
				// an entry that does not split into two tokens is returned unchanged.
				string = string.replaceAll("  ", " ");
				String[] tokens = string.split(" ");
				if (tokens.length == 2) {
					StringBuilder builder = new StringBuilder(tokens[0]);
					builder.append(" ").append(formatTime(tokens[1]));
					string = builder.toString();
				}
				return string;
			}
		});
	}

	//Output is the first word followed by ' at ' and the time given as the third word
	private String formatRashiKind(String string) {
		return formatMultiples(string, new StringFormatHandler() {
			@Override
			public String format(String string) {
				// Needs at least three words: the first word is kept, the second is dropped, and
				// the third is formatted as a time. With fewer words the index throws, and
				// formatMultiples then keeps the raw string.
				String[] tokens = string.split(" ");
				StringBuilder builder = new StringBuilder(tokens[0]);
				builder.append(" at ").append(formatTime(tokens[2]));
				return builder.toString();
			}
		});
	}

	//pipe separated strings (|)
	private String formatMultiples(String string, StringFormatHandler handler) {
		// A single failing entry discards the entries already built and returns the whole input
		// unchanged. A null input throws NullPointerException, which is caught here, so null is
		// stored.
		try {
			String[] kinds = string.split("\\|");
			StringBuilder builder = new StringBuilder();
			for (int i = 0;i < kinds.length;i++){
				String kind = kinds[i];
				builder.append(handler.format(kind));
				if (i < kinds.length - 1) {
					builder.append("\n");
				}
			}
			string = builder.toString();
		}
		catch (RuntimeException e){

		}
		return string;
	}

	//Output will be similar to '14:01 - 16:43' for a given '14:01:09-16:43:34'
	private String formatStartAndTime(String string) {
		// Each '|' entry must contain a '-' between start and end. For
		// "14:01:09-16:43:34|18:00:00-19:30:00" the result is two lines, "14:01 - 16:43" and
		// "18:00 - 19:30".
		try{
			String[] times = string.split("\\|");
			StringBuilder builder = new StringBuilder();
			for (int i = 0;i < times.length;i++){
				String[] startAndEnd = times[i].split("\\-");
				builder.append(String.format("%1$s - %2$s", formatTime(startAndEnd[0]), formatTime(startAndEnd[1])));
				if (i < times.length - 1){
					builder.append("\n");
				}
			}
			string = builder.toString();
		}
		catch (RuntimeException e){

		}
		return string;
	}

	/**
	 * Drops the seconds and zero-pads the hour, copying the minutes as text. "25:10:00" gives
	 * "(+1d) 01:10". An hour that is not a number throws NumberFormatException, which the callers
	 * catch.
	 */
	private String formatTime(String time) {
		String[] times = time.split(":");
		int hours = Integer.valueOf(times[0]);
		return hours >= 24 ? String.format("(+1d) %1$02d:%2$s",hours-24,times[1]): String.format("%1$02d:%2$s", hours, times[1]);
	}

	/**
	 * Formats one entry; formatMultiples applies it to each '|' entry in turn.
	 */
	private interface StringFormatHandler {
		String format(String value);
	}
}
