/*
 * Turns an hour of day and a minute into spoken Russian phrases by indexing two fixed tables, and
 * falls back to the plain digits when a value lies past the end of a table. One shared instance is
 * created lazily by getInstance and then reused through the static field that the constructor
 * fills.
 */
package ru.prinolix.vos.radio;

public class TimePronounce {
    private static TimePronounce instance;
    /**
     * The index is the hour of day, so the 24 entries cover 0–23, each with the form of "час" that
     * matches its number.
     */
    private final String[] HOURS = new String[]{"Ноль часов", "Один час ", "Два часа", "Три часа", "Четыре часа", "Пять часов", "Шесть часов",
            "Семь часов ", "Восемь часов", "Девять часов", "Десять часов", "Одиннадцать часов", "Двенадцать часов", "Тринадцать часов",
            "Четырнадцать часов", "Пятнадцать часов", "Шестнадцать часов", "Семнадцать часов", "Восемнадцать часов", "Девятнадцать часов",
            "Двадцать часов", "Двадцать один час", "Двадцать два часа", "Двадцать три часа"};

    /**
     * The index is the minute, so the 60 entries cover 0–59, each with the form of "минута" that
     * matches its number (одна минута, две минуты, пять минут).
     */
    private final String[] MINUTES = new String[]{"Ноль минут", "Одна минута", "Две минуты", "Три минуты", "Четыре минуты", "Пять минут",
            "Шесть минут", "Семь минут", "Восемь минут", "Девять минут", "Десять минут", "Одиннадцать минут", "Двенадцать минут",
            "Тринадцать минут", "Четырнадцать минут", "Пятнадцать минут", "Шестнадцать минут", "Семнадцать минут", "Восемнадцать минут",
            "Девятнадцать минут", "Двадцать минут", "Двадцать Одна минута", "Двадцать Две минуты", "Двадцать Три минуты", "Двадцать Четыре минуты",
            "Двадцать Пять минут", "Двадцать Шесть минут", "Двадцать Семь минут", "Двадцать Восемь минут", "Двадцать Девять минут", "Тридцать минут",
            "Тридцать Одна минута", "Тридцать Две минуты", "Тридцать Три минуты", "Тридцать Четыре минуты", "Тридцать Пять минут",
            "Тридцать Шесть минут", "Тридцать Семь минут", "Тридцать Восемь минут", "Тридцать Девять минут", "Сорок минут", "Сорок Одна минута",
            "Сорок Две минуты", "Сорок Три минуты", "Сорок Четыре минуты", "Сорок Пять минут", "Сорок Шесть минут", "Сорок Семь минут",
            "Сорок Восемь минут", "Сорок Девять минут", "Пятьдесят минут", "Пятьдесят Одна минута", "Пятьдесят Две минуты", "Пятьдесят Три минуты",
            "Пятьдесят Четыре минуты", "Пятьдесят Пять минут", "Пятьдесят Шесть минут", "Пятьдесят Семь минут", "Пятьдесят Восемь минут",
            "Пятьдесят Девять минут"};

    private TimePronounce(){
        // The instance stores itself in the static field, so later getInstance() calls return
        // this same object.
        instance = this;
    }

    public String pronounceMinutes(int number){
        // For a minute in 0–59 the second test picks the table entry, e.g. 42 gives "Сорок Две
        // минуты"; exactly 60 falls through to the digits "60".
        return MINUTES.length < number ? MINUTES[number] : MINUTES.length > number ? MINUTES[number] : Integer.toString(number);
    }

    public String pronounceHours(int number){
        // Hours below 24 index the table, e.g. 21 gives "Двадцать один час"; 24 or more come back
        // as digits, e.g. "24".
        return HOURS.length > number ? HOURS[number] : Integer.toString(number);
    }

    /**
     * Only the first call allocates, because the constructor itself stores the new object in the
     * static field.
     */
    public static TimePronounce getInstance(){
        return instance == null ? new TimePronounce() : instance;
    }
}
