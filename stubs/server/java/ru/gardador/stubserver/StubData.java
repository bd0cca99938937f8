/*
 * Stand-in data for the replacement of the app's backend and of the Yandex HTTP geocoder (StubServer),
 * written for running and testing the app here. Not the real service's data: a small fixed list of
 * Moscow addresses, tariffs, cars, support texts and partner services that StubServer works over.
 */
package ru.gardador.stubserver;

import java.util.List;

/**
 * Holds the fixed, immutable List.of tables that StubServer works over: twenty addresses (ids 1 to
 * 20), five tariffs, ten cars, FAQ and problem texts, three partners, two corporate fields and
 * three plans. Every class number in a car's classes list (1, 2, 6, 8 or 9) has a matching
 * Tariff.classAuto, so tariff(int) finds each of them. tariff returns null for any other number,
 * for example 3. Address.text gives the street alone when house is empty, and otherwise "street,
 * house", for example "Тверская улица, 7".
 */
final class StubData {

    private StubData() {
    }

    static final String CITY = "Москва";
    static final String CITY_ID = "1";

    /** An address of the shipped list; popular ones are offered as destinations. */
    record Address(int id, String name, String street, String house, double lat, double lon,
                   boolean popular, List<String> comments) {
        String text() {
            return house.isEmpty() ? street : street + ", " + house;
        }
    }

    static final List<Address> ADDRESSES = List.of(
            new Address(1, "Центральный телеграф", "Тверская улица", "7", 55.757920, 37.611310, true,
                    List.of("Вход с Тверской", "У главного входа")),
            new Address(2, "ГУМ", "Красная площадь", "3", 55.754693, 37.621527, true,
                    List.of("Со стороны Ветошного переулка", "У фонтана")),
            new Address(3, "Большой театр", "Театральная площадь", "1", 55.760082, 37.618644, true,
                    List.of("Главный вход", "Служебный вход с Петровки")),
            new Address(4, "", "Ленинградский проспект", "37", 55.790211, 37.542620, false,
                    List.of("Подъезд 2")),
            new Address(5, "Гостиница «Украина»", "Кутузовский проспект", "2/1с1", 55.751679, 37.565620, true,
                    List.of("Главный вход")),
            new Address(6, "Ленинградский вокзал", "Комсомольская площадь", "3", 55.776310, 37.655060, true,
                    List.of("Вход в вокзал", "Пригородные кассы")),
            new Address(7, "Киевский вокзал", "площадь Киевского Вокзала", "1", 55.743450, 37.565700, true,
                    List.of("Аэроэкспресс", "Главный вход")),
            new Address(8, "МГУ, Главное здание", "Ленинские горы", "1", 55.703040, 37.530160, true,
                    List.of("Главный вход", "Сектор А")),
            new Address(9, "", "улица Арбат", "10", 55.750530, 37.595280, false,
                    List.of("Со стороны Калошина переулка")),
            new Address(10, "Афимолл Сити", "Пресненская набережная", "2", 55.749030, 37.539510, true,
                    List.of("Вход с набережной", "Паркинг, уровень -1")),
            new Address(11, "", "улица Льва Толстого", "16", 55.733820, 37.587480, false,
                    List.of("Проходная")),
            new Address(12, "Парк Горького", "улица Крымский Вал", "9", 55.729830, 37.601070, true,
                    List.of("Главный вход", "Пушкинский вход")),
            new Address(13, "ВДНХ", "проспект Мира", "119", 55.826290, 37.637700, true,
                    List.of("Главный вход", "Северный вход")),
            new Address(14, "", "Ленинский проспект", "30", 55.709800, 37.583800, false,
                    List.of("Подъезд 1")),
            new Address(15, "", "улица Новый Арбат", "21", 55.752200, 37.584200, false,
                    List.of("Со двора")),
            new Address(16, "", "улица Покровка", "17", 55.759000, 37.646000, false,
                    List.of("Арка")),
            new Address(17, "", "Мясницкая улица", "20", 55.762000, 37.635300, false,
                    List.of("Подъезд 3")),
            new Address(18, "Московский планетарий", "Садовая-Кудринская улица", "5с1", 55.761500, 37.583800, true,
                    List.of("Главный вход")),
            new Address(19, "Аэропорт Внуково, терминал A", "2-я Рейсовая улица", "2к2", 55.605600, 37.286700, true,
                    List.of("Зона вылета", "Зона прилёта")),
            new Address(20, "Стадион «Лужники»", "улица Лужники", "24с1", 55.715800, 37.553700, true,
                    List.of("Северный вход", "Южный вход"))
    );

    /** A tariff: price = max(minimum, base + perKm * km + perMin * minutes), rounded up to 10. */
    record Tariff(int classAuto, String name, String description, int base, int perKm, int perMin, int minimum) {
    }

    // The class numbers are the ones the app draws (ImageUtils.CLASS_*).
    static final List<Tariff> TARIFFS = List.of(
            new Tariff(1, "Эконом", "Недорогие поездки на каждый день", 99, 12, 8, 199),
            new Tariff(6, "Комфорт", "Новые машины и опытные водители", 149, 16, 10, 299),
            new Tariff(8, "Комфорт+", "Просторный салон, климат-контроль", 199, 20, 12, 399),
            new Tariff(2, "Бизнес", "Машины представительского класса", 399, 35, 20, 799),
            new Tariff(9, "Минивэн", "До 6 пассажиров и багаж", 299, 25, 14, 599)
    );

    static Tariff tariff(int classAuto) {
        for (Tariff t : TARIFFS) {
            if (t.classAuto() == classAuto) return t;
        }
        return null;
    }

    /** A car with its driver; classes are the tariffs it serves. */
    record CarInfo(int id, String name, String lastName, String phone, String autoName, String color,
                   String number, String park, double rating, List<Integer> classes, double lat, double lon) {
    }

    static final List<CarInfo> CARS = List.of(
            new CarInfo(1, "Иван", "Петров", "79000000001", "Kia Rio", "белый", "А101АА777", "Таксопарк Север", 4.9,
                    List.of(1), 55.7650, 37.6050),
            new CarInfo(2, "Сергей", "Смирнов", "79000000002", "Hyundai Solaris", "серый", "В202ВВ777", "Таксопарк Север", 4.8,
                    List.of(1), 55.7480, 37.5800),
            new CarInfo(3, "Алексей", "Кузнецов", "79000000003", "Volkswagen Polo", "синий", "Е303ЕЕ799", "Таксопарк Юг", 4.7,
                    List.of(1), 55.7300, 37.6200),
            new CarInfo(4, "Дмитрий", "Попов", "79000000004", "Skoda Octavia", "чёрный", "К404КК799", "Таксопарк Юг", 4.9,
                    List.of(1, 6), 55.7700, 37.6400),
            new CarInfo(5, "Андрей", "Васильев", "79000000005", "Toyota Camry", "белый", "М505ММ777", "Таксопарк Центр", 4.95,
                    List.of(1, 6, 8), 55.7550, 37.5500),
            new CarInfo(6, "Павел", "Соколов", "79000000006", "Kia K5", "серебристый", "Н606НН797", "Таксопарк Центр", 4.85,
                    List.of(1, 6, 8), 55.7850, 37.5900),
            new CarInfo(7, "Михаил", "Морозов", "79000000007", "Mercedes-Benz E-Class", "чёрный", "О707ОО777", "Таксопарк Центр", 4.98,
                    List.of(2, 8), 55.7520, 37.6150),
            new CarInfo(8, "Николай", "Волков", "79000000008", "BMW 5", "чёрный", "Р808РР777", "Таксопарк Центр", 4.9,
                    List.of(2), 55.7400, 37.6000),
            new CarInfo(9, "Олег", "Лебедев", "79000000009", "Volkswagen Multivan", "серый", "С909СС799", "Таксопарк Север", 4.8,
                    List.of(9), 55.7750, 37.6200),
            new CarInfo(10, "Виктор", "Новиков", "79000000010", "Hyundai H-1", "белый", "Т010ТТ799", "Таксопарк Юг", 4.7,
                    List.of(9), 55.7200, 37.5800)
    );

    record Faq(int id, String question, String answer) {
    }

    static final List<Faq> FAQ = List.of(
            new Faq(1, "Как заказать такси?", "Укажите адрес подачи и назначения, выберите тариф и нажмите «Заказать такси»."),
            new Faq(2, "Как оплатить поездку картой?", "Добавьте карту в разделе «Способы оплаты» и выберите её перед заказом."),
            new Faq(3, "Как отменить заказ?", "Пока водитель едет или ждёт вас, откройте заказ и нажмите «Отменить»."),
            new Faq(4, "Что такое баллы?", "За поездки по карте начисляется 5% баллами. Ими можно оплатить следующие поездки.")
    );

    record Problem(int id, String subject, String text) {
    }

    static final List<Problem> PROBLEMS = List.of(
            new Problem(1, "Водитель не приехал", "Опишите, где вы ждали машину"),
            new Problem(2, "Неверная стоимость поездки", "Укажите номер заказа и ожидаемую стоимость"),
            new Problem(3, "Забыл вещи в машине", "Опишите вещь и время поездки"),
            new Problem(4, "Другое", "Напишите ваш вопрос")
    );

    static final String SUPPORT_PHONE = "78000000000";

    /** A partner service offered for an order; its price is the order's price times factor. */
    record Partner(String id, String name, double factor, boolean cashAvailable, int extraMinutes) {
    }

    static final List<Partner> PARTNERS = List.of(
            new Partner("18", "Такси Пример", 0.9, true, 3),
            new Partner("21", "Городское такси", 1.0, true, 5),
            new Partner("25", "Такси Лайт", 1.15, false, 2)
    );

    /** The corporate account every user has, with the fields its orders must carry. */
    static final String CORP_ID = "5_1";
    static final String CORP_NAME = "ООО «Вектор»";

    record Field(String id, String name, List<String> values, boolean obligatory, int min, int max,
                 String regexName, String regex) {
    }

    static final List<Field> CORP_FIELDS = List.of(
            new Field("21", "Цель поездки", List.of("Встреча с клиентом", "Командировка", "Доставка документов"),
                    true, 0, 50, "", ""),
            new Field("22", "Код проекта", List.of(), false, 2, 12, "Буквы, цифры и дефис", "^[A-Za-z0-9-]{2,12}$")
    );

    /** A subscription plan: its discount applies to every price estimate and order. */
    record Plan(String name, int price, int discountPercent) {
    }

    // Names as SubscribeInfo.type reads them.
    static final List<Plan> PLANS = List.of(
            new Plan("Lite", 199, 3),
            new Plan("Basic", 399, 5),
            new Plan("Premium", 799, 10)
    );
}
