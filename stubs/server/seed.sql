-- Seed data of the stand-in content server (stubs/server/stubserver/StubServer.java): made-up
-- placeholder content, not the real server's. Column names are the JSON field names the app reads.
-- File names (images, audio) are served from stubs/server/files. Prayer schedule dates are relative
-- to the day the server starts (CURRENT_DATE).

CREATE TABLE Languages (row_id INT PRIMARY KEY, lang_name VARCHAR, lang_code VARCHAR);
INSERT INTO Languages VALUES
(1, 'English', 'en'),
(2, 'العربية', 'ar');

-- The app reads only content_value_ar for the live and radio rows and for alroqia_sound.
CREATE TABLE Site_Content (row_id INT PRIMARY KEY, content_title VARCHAR, content_name VARCHAR,
    content_value_ar VARCHAR, content_value_en VARCHAR);
INSERT INTO Site_Content VALUES
(1, 'Mecca live', 'mecca_live', 'MeccaLive01', 'MeccaLive01'),
(2, 'Medina live', 'medina_live', 'MedinaLive1', 'MedinaLive1'),
(3, 'Mecca radio', 'mecca_radio', 'https://files.example/uploads/mecca_radio.wav', 'https://files.example/uploads/mecca_radio.wav'),
(4, 'Medina radio', 'medina_radio', 'https://files.example/uploads/medina_radio.wav', 'https://files.example/uploads/medina_radio.wav'),
(5, 'Alroqia', 'alroqia_sound', 'alroqia.wav', 'alroqia.wav'),
(6, 'Fatwa', 'fatwa',
 'لأسئلة الحج والعمرة يجيب العلماء في مكاتب الفتوى داخل المسجد الحرام والمسجد النبوي بعد كل صلاة.',
 'Questions about Hajj and Umrah are answered by the scholars at the fatwa desks inside both holy mosques after every prayer.');

CREATE TABLE Codes (row_id INT PRIMARY KEY, code_name VARCHAR, code_desc VARCHAR);
INSERT INTO Codes VALUES
(1, '1001', 'Gate 1'),
(2, '1002', 'Gate 2');

CREATE TABLE Locations (row_id INT PRIMARY KEY, loc_name VARCHAR);
INSERT INTO Locations VALUES
(1, 'Masjid al-Haram'),
(2, 'Masjid an-Nabawi');

CREATE TABLE Codes_Translation (row_id INT PRIMARY KEY, code_id INT, lang_id INT, tans_text VARCHAR);
INSERT INTO Codes_Translation VALUES
(1, 1, 1, 'Gate 1: the main entrance on the east side.'),
(2, 1, 2, 'البوابة 1: المدخل الرئيسي من الجهة الشرقية.'),
(3, 2, 1, 'Gate 2: the entrance next to the water fountains.'),
(4, 2, 2, 'البوابة 2: المدخل المجاور لبرادات الماء.');

CREATE TABLE Codes_Location (row_id INT PRIMARY KEY, code_id INT, loc_id INT, loc_desc VARCHAR, loc_numCode VARCHAR);
INSERT INTO Codes_Location VALUES
(1, 1, 1, 'East side', '1'),
(2, 2, 2, 'North side', '2');

CREATE TABLE Company (row_id INT PRIMARY KEY, comp_name VARCHAR, comp_logo VARCHAR);
INSERT INTO Company VALUES
(1, 'Partner One', 'partner_one.png'),
(2, 'Partner Two', 'partner_two.png');

CREATE TABLE Ads_Types (row_id INT PRIMARY KEY, type_name VARCHAR);
INSERT INTO Ads_Types VALUES (1, 'Banner');

CREATE TABLE Ads_Types_Translation (row_id INT PRIMARY KEY, type_id INT, lang_id INT, tans_text VARCHAR);
INSERT INTO Ads_Types_Translation VALUES
(1, 1, 1, 'Banner'),
(2, 1, 2, 'لافتة');

CREATE TABLE Advertising (row_id INT PRIMARY KEY, code_id INT, lang_id INT, type_id INT, comp_id INT,
    ads_desc VARCHAR, ads_price VARCHAR, ads_subscriptionDate VARCHAR, ads_expirationDate VARCHAR);
INSERT INTO Advertising VALUES
(1, 1, 1, 1, 1, 'Partner One at Gate 1', '100',
 FORMATDATETIME(DATEADD(DAY, -30, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, 30, CURRENT_DATE), 'yyyy-MM-dd'));

CREATE TABLE Cities (row_id INT PRIMARY KEY, country VARCHAR, city VARCHAR, lat VARCHAR, lng VARCHAR,
    capital VARCHAR, iso2 VARCHAR);
INSERT INTO Cities VALUES
(1, 'Saudi Arabia', 'Mecca', '21.4225', '39.8262', 'admin', 'SA'),
(2, 'Saudi Arabia', 'Medina', '24.4686', '39.6142', 'admin', 'SA'),
(3, 'Saudi Arabia', 'Riyadh', '24.6333', '46.7167', 'primary', 'SA'),
(4, 'Indonesia', 'Jakarta', '-6.2', '106.8', 'primary', 'ID'),
(5, 'Indonesia', 'Surabaya', '-7.2458', '112.7378', 'admin', 'ID');

-- azkar_type 1 = azkar list, 2 = sibha (one per language).
CREATE TABLE Azkar (row_id INT PRIMARY KEY, lang_id INT, azkar_name VARCHAR, azkar_image VARCHAR,
    azkar_audio VARCHAR, azkar_type INT);
INSERT INTO Azkar VALUES
(1, 1, 'Morning azkar', 'azkar_morning.png', 'azkar_morning.wav', 1),
(2, 1, 'Evening azkar', 'azkar_evening.png', '', 1),
(3, 1, 'Sibha', 'azkar_sibha.png', 'azkar_sibha.wav', 2),
(4, 2, 'أذكار الصباح', 'azkar_morning.png', 'azkar_morning.wav', 1),
(5, 2, 'أذكار المساء', 'azkar_evening.png', '', 1),
(6, 2, 'السبحة', 'azkar_sibha.png', 'azkar_sibha.wav', 2);

CREATE TABLE Azkar_Details (row_id INT PRIMARY KEY, azkar_id INT, azkar_details VARCHAR, azkar_times INT,
    row_notes VARCHAR);
INSERT INTO Azkar_Details VALUES
(1, 1, 'Glory be to Allah and praise be to Him.', 3, 'Say it three times.'),
(2, 1, 'There is no god but Allah, alone, without partner.', 10, 'Say it ten times.'),
(3, 2, 'I seek refuge in the perfect words of Allah from the evil of what He created.', 3, 'Say it three times.'),
(4, 2, 'O Allah, by You we enter the evening.', 1, ''),
(5, 3, 'Glory be to Allah', 33, ''),
(6, 3, 'Praise be to Allah', 33, ''),
(7, 3, 'Allah is the Greatest', 34, ''),
(8, 4, 'سبحان الله وبحمده', 3, 'تقال ثلاث مرات.'),
(9, 4, 'لا إله إلا الله وحده لا شريك له', 10, 'تقال عشر مرات.'),
(10, 5, 'أعوذ بكلمات الله التامات من شر ما خلق', 3, 'تقال ثلاث مرات.'),
(11, 5, 'اللهم بك أمسينا', 1, ''),
(12, 6, 'سبحان الله', 33, ''),
(13, 6, 'الحمد لله', 33, ''),
(14, 6, 'الله أكبر', 34, '');

-- tour_dept 1 and 2 are the departments of the app's tourism_dept array (index 0 = all).
CREATE TABLE tourism (row_id INT PRIMARY KEY, lang_id INT, tour_dept INT, tour_title VARCHAR, tour_desc VARCHAR,
    tour_audio VARCHAR, tour_location VARCHAR);
INSERT INTO tourism VALUES
(1, 1, 1, 'Mount of Light', 'A mountain north-east of the Grand Mosque with a small cave near its top, reached by a long stairway.', 'tour_light.wav', '21.4576,39.8613'),
(2, 1, 1, 'Mount Thawr', 'A high mountain south of the city with a cave on its slope; the climb takes about two hours.', '', '21.3774,39.8505'),
(3, 1, 2, 'Quba Mosque', 'The first mosque of the city, a short drive south of the Prophet''s Mosque.', 'tour_quba.wav', '24.4393,39.6172'),
(4, 1, 2, 'Mount Uhud', 'A red mountain north of the city with a plain and a cemetery at its foot.', '', '24.5019,39.6117'),
(5, 2, 1, 'جبل النور', 'جبل شمال شرق المسجد الحرام في أعلاه غار صغير، يصعد إليه بدرج طويل.', 'tour_light.wav', '21.4576,39.8613'),
(6, 2, 1, 'جبل ثور', 'جبل مرتفع جنوب المدينة في سفحه غار، ويستغرق صعوده نحو ساعتين.', '', '21.3774,39.8505'),
(7, 2, 2, 'مسجد قباء', 'أول مسجد في المدينة، على مسافة قصيرة جنوب المسجد النبوي.', 'tour_quba.wav', '24.4393,39.6172'),
(8, 2, 2, 'جبل أحد', 'جبل أحمر شمال المدينة عند سفحه سهل ومقبرة.', '', '24.5019,39.6117');

CREATE TABLE tourism_images (row_id INT PRIMARY KEY, tour_id INT, img_title VARCHAR, img_file VARCHAR);
INSERT INTO tourism_images VALUES
(1, 1, 'Mount of Light', 'tour_light.png'),
(2, 1, 'The stairway', 'tour_light_2.png'),
(3, 2, 'Mount Thawr', 'tour_thawr.png'),
(4, 3, 'Quba Mosque', 'tour_quba.png'),
(5, 4, 'Mount Uhud', 'tour_uhud.png'),
(6, 5, 'جبل النور', 'tour_light.png'),
(7, 5, 'الدرج', 'tour_light_2.png'),
(8, 6, 'جبل ثور', 'tour_thawr.png'),
(9, 7, 'مسجد قباء', 'tour_quba.png'),
(10, 8, 'جبل أحد', 'tour_uhud.png');

-- ritual_type 1 = Hajj (one tab each), 2 = Umrah. step_details_list: one page per line.
CREATE TABLE Rituals (row_id INT PRIMARY KEY, lang_id INT, ritual_name VARCHAR, ritual_image VARCHAR, ritual_type INT);
INSERT INTO Rituals VALUES
(1, 1, '1. Day of Tarwiyah', 'ritual_hajj.png', 1),
(2, 1, '2. Day of Arafah', 'ritual_hajj.png', 1),
(3, 1, 'Umrah', 'ritual_umrah.png', 2),
(4, 2, '1. يوم التروية', 'ritual_hajj.png', 1),
(5, 2, '2. يوم عرفة', 'ritual_hajj.png', 1),
(6, 2, 'العمرة', 'ritual_umrah.png', 2);

CREATE TABLE Rituals_Details (row_id INT PRIMARY KEY, ritual_id INT, step_name VARCHAR, step_image VARCHAR,
    step_details_list VARCHAR);
INSERT INTO Rituals_Details VALUES
(1, 1, 'Ihram', 'step_ihram.png',
 'Wash and put on the ihram clothes.' || CHAR(10) || 'State the intention for Hajj.' || CHAR(10) || 'Repeat the talbiyah.'),
(2, 1, 'Mina', 'step_mina.png',
 'Go to Mina before noon.' || CHAR(10) || 'Pray each prayer there at its time.' || CHAR(10) || 'Spend the night in Mina.'),
(3, 2, 'Arafah', 'step_arafah.png',
 'Go to Arafah after sunrise.' || CHAR(10) || 'Pray Dhuhr and Asr together.' || CHAR(10) || 'Stay in supplication until sunset.'),
(4, 2, 'Muzdalifah', 'step_muzdalifah.png',
 'Leave for Muzdalifah after sunset.' || CHAR(10) || 'Pray Maghrib and Isha together.' || CHAR(10) || 'Collect small pebbles.'),
(5, 3, 'Ihram', 'step_ihram.png',
 'Put on the ihram clothes at the miqat.' || CHAR(10) || 'State the intention for Umrah.' || CHAR(10) || 'Repeat the talbiyah.'),
(6, 3, 'Tawaf', 'step_tawaf.png',
 'Start at the Black Stone.' || CHAR(10) || 'Walk seven rounds around the Kaaba.' || CHAR(10) || 'Pray two rakahs behind the Station of Ibrahim.'),
(7, 3, 'Sa''i', 'step_sai.png',
 'Start at Safa.' || CHAR(10) || 'Walk seven times between Safa and Marwah.' || CHAR(10) || 'Shave or shorten the hair.'),
(8, 4, 'الإحرام', 'step_ihram.png',
 'الاغتسال ولبس ملابس الإحرام.' || CHAR(10) || 'نية الحج.' || CHAR(10) || 'التلبية.'),
(9, 4, 'منى', 'step_mina.png',
 'التوجه إلى منى قبل الظهر.' || CHAR(10) || 'أداء كل صلاة في وقتها.' || CHAR(10) || 'المبيت في منى.'),
(10, 5, 'عرفة', 'step_arafah.png',
 'التوجه إلى عرفة بعد الشروق.' || CHAR(10) || 'صلاة الظهر والعصر جمعا.' || CHAR(10) || 'الدعاء حتى الغروب.'),
(11, 5, 'مزدلفة', 'step_muzdalifah.png',
 'النفرة إلى مزدلفة بعد الغروب.' || CHAR(10) || 'صلاة المغرب والعشاء جمعا.' || CHAR(10) || 'جمع الحصى الصغيرة.'),
(12, 6, 'الإحرام', 'step_ihram.png',
 'لبس ملابس الإحرام عند الميقات.' || CHAR(10) || 'نية العمرة.' || CHAR(10) || 'التلبية.'),
(13, 6, 'الطواف', 'step_tawaf.png',
 'البدء من الحجر الأسود.' || CHAR(10) || 'الطواف سبعة أشواط حول الكعبة.' || CHAR(10) || 'صلاة ركعتين خلف مقام إبراهيم.'),
(14, 6, 'السعي', 'step_sai.png',
 'البدء من الصفا.' || CHAR(10) || 'السعي سبعة أشواط بين الصفا والمروة.' || CHAR(10) || 'الحلق أو التقصير.');

-- Imams' schedule: prayer_type 1 = the five daily prayers; schedule_dept 1 = Mecca, 2 = Medina;
-- dates yyyy-MM-dd around the day the server starts.
CREATE TABLE prayers (row_id INT PRIMARY KEY, prayer_name VARCHAR, prayer_type INT);
INSERT INTO prayers VALUES
(1, 'Fajr', 1),
(2, 'Dhuhr', 1),
(3, 'Asr', 1),
(4, 'Maghrib', 1),
(5, 'Isha', 1);

CREATE TABLE prayer_translation (row_id INT PRIMARY KEY, prayer_id INT, lang_id INT, tans_text VARCHAR);
INSERT INTO prayer_translation VALUES
(1, 1, 1, 'Fajr'), (2, 1, 2, 'الفجر'),
(3, 2, 1, 'Dhuhr'), (4, 2, 2, 'الظهر'),
(5, 3, 1, 'Asr'), (6, 3, 2, 'العصر'),
(7, 4, 1, 'Maghrib'), (8, 4, 2, 'المغرب'),
(9, 5, 1, 'Isha'), (10, 5, 2, 'العشاء');

CREATE TABLE prayers_imams (row_id INT PRIMARY KEY, imam_name_ar VARCHAR, imam_name_en VARCHAR);
INSERT INTO prayers_imams VALUES
(1, 'الشيخ عبد الله', 'Sheikh Abdullah'),
(2, 'الشيخ يوسف', 'Sheikh Yusuf'),
(3, 'الشيخ خالد', 'Sheikh Khalid'),
(4, 'الشيخ إبراهيم', 'Sheikh Ibrahim');

CREATE TABLE prayers_schedule (row_id INT PRIMARY KEY, schedule_title VARCHAR, schedule_dept INT,
    schedule_start_date VARCHAR, schedule_end_date VARCHAR);
INSERT INTO prayers_schedule VALUES
(1, 'Mecca schedule', 1, FORMATDATETIME(DATEADD(DAY, -7, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, 30, CURRENT_DATE), 'yyyy-MM-dd')),
(2, 'Medina schedule', 2, FORMATDATETIME(DATEADD(DAY, -7, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, 30, CURRENT_DATE), 'yyyy-MM-dd'));

CREATE TABLE prayers_schedule_dates (row_id INT PRIMARY KEY, schedule_id INT, prayer_id INT, imam_id INT, prayer_date VARCHAR);
INSERT INTO prayers_schedule_dates VALUES
(1, 1, 1, 1, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(2, 1, 2, 2, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(3, 1, 3, 1, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(4, 1, 4, 2, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(5, 1, 5, 1, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(6, 2, 1, 3, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(7, 2, 2, 4, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(8, 2, 3, 3, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(9, 2, 4, 4, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')),
(10, 2, 5, 3, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'));

-- What the server stores: registered devices (Register.php) and uploaded code searches (SaveSearch.php).
CREATE TABLE Devices (row_id INT AUTO_INCREMENT PRIMARY KEY, DeviceId VARCHAR, UniqueId VARCHAR, TokenId VARCHAR,
    DeviceType VARCHAR);
CREATE TABLE Code_Searches (row_id INT AUTO_INCREMENT PRIMARY KEY, code_id VARCHAR, lang_id VARCHAR, device_id VARCHAR,
    search_time VARCHAR);
