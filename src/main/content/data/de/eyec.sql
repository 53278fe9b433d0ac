-- Content database eyec.bin: schema and a small sample content.
-- Made with: sqlite3 eyec.bin < eyec.sql
-- Dates are "yyyy-MM-dd HH:mm". Lists inside a column are separated by '|'.

BEGIN TRANSACTION;

-- ---------------------------------------------------------------- halls, stands, maps

CREATE TABLE STAENDE (ID TEXT PRIMARY KEY, NAME TEXT, HALLE TEXT, INFO TEXT, FLAGS INTEGER DEFAULT 0);

-- BREITE, HOEHE: the size of the map picture in pixels. ORIGIN_LAT, ORIGIN_LON: the place of its top left corner;
-- MIN_LAT, MAX_LAT: the latitude of its top and bottom row, MIN_LON, MAX_LON: of its left and right column.
-- PARENT_ID "-1" marks the overview map; PARENT_ELEMENT_ID names the element(s) of the parent map
-- that open this map. FLAGS: 1 hall plan (the overview of the halls), 2 sorted, 4 rotatable, 8 calibrated.
CREATE TABLE KARTEN (ID TEXT PRIMARY KEY, PARENT_ID TEXT, PARENT_ELEMENT_ID TEXT, NAME TEXT, TITEL TEXT,
  SORT_NAME TEXT, URL TEXT, BREITE REAL DEFAULT 0, HOEHE REAL DEFAULT 0, EBENE INTEGER DEFAULT 0, FLAGS INTEGER DEFAULT 0, ORIENTIERUNG REAL DEFAULT 0,
  ROTATION REAL DEFAULT 0, NORD_OFFSET REAL DEFAULT 0,
  ORIGIN_LAT REAL, ORIGIN_LON REAL, REF_LAT REAL, REF_LON REAL,
  MIN_LAT REAL, MAX_LAT REAL, MIN_LON REAL, MAX_LON REAL);

-- TYPE: 0 stand, 3 hall area of the overview, 1, 2, 4..7 points of interest (1 toilet, 2 food, 4 info),
-- 94..99 lines, areas and points of the paths.
CREATE TABLE KARTENELEMENTE (ID TEXT PRIMARY KEY, KARTEN_ID TEXT, TYPE INTEGER, NAME TEXT, BGCOLOR TEXT,
  FGCOLOR TEXT, W REAL, H REAL, X REAL, Y REAL, XCOORDS TEXT, YCOORDS TEXT);

CREATE TABLE STAENDE_KARTENELEMENTE_REL (STAND_ID TEXT, KARTENELEMENT_ID TEXT);

-- The nodes and edges of the path graph. A node with a KARTENELEMENT_ID is the entry of that element.
-- ORIGIN_X, ORIGIN_Y: the place on its map; X, Y: on the overview. TYPE: 96 entrance, 97 stairs,
-- 99 door, 98 elevator. GEWICHT: the length in metres (a plan unit is 0.1 m).
CREATE TABLE KNOTEN (ID TEXT PRIMARY KEY, ORIGIN_X REAL, ORIGIN_Y REAL, X REAL, Y REAL, ORIGIN_MAP_ID TEXT,
  KARTENELEMENT_ID TEXT, TYPE INTEGER DEFAULT 96, NAME TEXT);
CREATE TABLE KANTEN (ID TEXT PRIMARY KEY, VON_ID TEXT, NACH_ID TEXT, GEWICHT REAL);

-- The kinds of point of interest shown in the map's marker list. FLAGS: 1 pinned.
CREATE TABLE MARKIERUNGEN (ID TEXT PRIMARY KEY, TYPE INTEGER, LABEL TEXT, ICON TEXT, S_ORDER TEXT,
  FLAGS INTEGER DEFAULT 0);

-- ---------------------------------------------------------------- exhibitors

-- FLAGS: 1 main exhibitor, 2 co-exhibitor, 4 cross reference, 8 list the co-exhibitors,
-- 16 show the parent instead, 2048 no favourite. SOCIAL: the exhibitor's social network pages. LINKED_ID: the main exhibitor (its own id for
-- the main exhibitor), or the exhibitor a cross reference points to. PARENT_ID: the entry that a co-exhibitor
-- belongs to or a cross reference points to, '-1' for none.
CREATE TABLE FIRMEN (ID TEXT PRIMARY KEY, NAME TEXT, NUMMER TEXT, PARENT_ID TEXT, LINKED_ID TEXT,
  ADRESSE TEXT, PLZ TEXT, STADT TEXT, LAND TEXT, TELEFON TEXT, MOBILTELEFON TEXT, FAX TEXT, EMAIL TEXT,
  WEB TEXT, KONTAKT_URL TEXT, PROFIL TEXT, SOCIAL TEXT, INFO TEXT, LOGO TEXT, SPLASH_ID TEXT, BILDER TEXT, BILD_URLS TEXT,
  SEGMENTE INTEGER DEFAULT 0, S_ORDER TEXT, LATITUDE REAL, LONGITUDE REAL, FLAGS INTEGER DEFAULT 0);
-- S_ORDER: the text the alphabetical order sorts by.
-- S_ORDER "01", "" or NULL: the main stand.
CREATE TABLE FIRMEN_STAENDE_REL (FIRMA_ID TEXT, STAND_ID TEXT, S_ORDER TEXT);
CREATE TABLE FIRMEN_THEMEN_REL (FIRMA_ID TEXT, THEMA_ID TEXT);
CREATE TABLE FIRMEN_RESSOURCEN_REL (FIRMA_ID TEXT, RESSOURCE_ID TEXT, S_ORDER TEXT);
CREATE TABLE FIRMEN_PERSONEN_REL (FIRMA_ID TEXT, PERSON_ID TEXT);
CREATE TABLE FIRMEN_FAV_MAPPING (ID_ALT TEXT, ID_NEU TEXT);

-- ---------------------------------------------------------------- themes

-- ROOT_ID: the top node of the tree, the group of its nodes. SCHLUESSEL: a key to find a node by
-- (SEGMENTE, SEGMENT<n>). What a node lists follows from the *_THEMEN_REL tables. SUCHE: a search
-- text, LISTE_ID, FILTER_ID: nodes whose list or filter it uses (-1: none), URL: a page it opens.
-- FLAGS: 1 show on map, 2 cross reference, 4 premium, 8 hidden, 16 favourable. DATUM: the day of
-- a dated node.
CREATE TABLE THEMEN (ID TEXT PRIMARY KEY, PARENT_ID TEXT, ROOT_ID TEXT, SCHLUESSEL TEXT, TITEL TEXT,
  UNTERTITEL TEXT, LABEL TEXT, INFO TEXT, LOGO TEXT, ICON TEXT, URL TEXT, SUCHE TEXT, LISTE_ID TEXT DEFAULT '-1',
  EXTERN_ID TEXT, FILTER_ID TEXT DEFAULT '-1', DATUM TEXT, S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);

-- ---------------------------------------------------------------- talks

-- FLAGS: 1 cancelled, 2 not openable from a theme's list, 4 time changed, 8 reminder offered, 64 room changed,
-- 128 voting (uicustom votingLinks).
-- ORT_ID names the talk's place (the label of its stand row and map mark, the key of its voting link),
-- FIRMA_ID is its host.
CREATE TABLE VORTRAEGE (ID TEXT PRIMARY KEY, TITEL TEXT, UNTERTITEL TEXT, KATEGORIE TEXT, NUMMER TEXT,
  PARENT_ID TEXT, BEGINN TEXT, ENDE TEXT, RAUM TEXT, ORT TEXT, ORT_ID TEXT, ADRESSE TEXT, GEO TEXT,
  KURZTEXT TEXT, LANGTEXT TEXT, MAX_TEILNEHMER INTEGER DEFAULT 0, SPONSOREN TEXT, SPONSOR_LOGOS TEXT,
  SPLASH_ID TEXT, FIRMA_ID TEXT, FARBE TEXT, S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);
CREATE TABLE VORTRAEGE_STAENDE_REL (VORTRAG_ID TEXT, STAND_ID TEXT);
CREATE TABLE VORTRAEGE_RESSOURCEN_REL (VORTRAG_ID TEXT, RESSOURCE_ID TEXT, S_ORDER TEXT);
CREATE TABLE VORTRAEGE_THEMEN_REL (VORTRAG_ID TEXT, THEMA_ID TEXT);
CREATE TABLE VORTRAEGE_PERSONEN_REL (VORTRAG_ID TEXT, PERSON_ID TEXT);
CREATE TABLE VORTRAEGE_FIRMEN_REL (VORTRAG_ID TEXT, FIRMA_ID TEXT);

-- The examinations of the family guide, in the columns of VORTRAEGE: their BEGINN and ENDE count from
-- the child's birth (1970-01-01 = the day of birth).
CREATE TABLE UNTERSUCHUNGEN AS SELECT * FROM VORTRAEGE WHERE 0;

-- Rating questions; one without VORTRAG_ID is asked for every talk. FLAGS: 1 multiple choice.
CREATE TABLE BEWERTUNGEN (ID TEXT PRIMARY KEY, VORTRAG_ID TEXT, UEBERSCHRIFT TEXT, FRAGE TEXT,
  S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);
CREATE TABLE ANTWORTEN (ID TEXT PRIMARY KEY, BESCHREIBUNG TEXT);
CREATE TABLE BEWERTUNGEN_ANTWORTEN_REL (BEWERTUNG_ID TEXT, ANTWORT_ID TEXT, S_ORDER TEXT);

-- ---------------------------------------------------------------- products, vehicles, brands, jobs

-- FLAGS: 1 innovation, 2 locked until its hall is cleared.
CREATE TABLE PRODUKTE (ID TEXT PRIMARY KEY, NAME TEXT, NUMMER TEXT, FIRMA_ID TEXT, FIRMA TEXT, INFO TEXT,
  WEB TEXT, BILD TEXT, BILDER TEXT, BILD_TEXTE TEXT, EXTRA TEXT, LOGO TEXT, S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);
CREATE TABLE PRODUKTE_STAENDE_REL (PRODUKT_ID TEXT, STAND_ID TEXT);
CREATE TABLE PRODUKTE_THEMEN_REL (PRODUKT_ID TEXT, THEMA_ID TEXT);
CREATE TABLE PRODUKTE_RESSOURCEN_REL (PRODUKT_ID TEXT, RESSOURCE_ID TEXT, S_ORDER TEXT);

CREATE TABLE FAHRZEUGE (ID TEXT PRIMARY KEY, NAME TEXT, NUMMER TEXT, FIRMA_ID TEXT, FIRMA TEXT, INFO TEXT,
  WEB TEXT, BILD TEXT, BILDER TEXT, BILD_TEXTE TEXT, EXTRA TEXT, LOGO TEXT, S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);
CREATE TABLE FAHRZEUGE_STAENDE_REL (FAHRZEUG_ID TEXT, STAND_ID TEXT);
CREATE TABLE FAHRZEUGE_THEMEN_REL (FAHRZEUG_ID TEXT, THEMA_ID TEXT);
CREATE TABLE FAHRZEUGE_RESSOURCEN_REL (FAHRZEUG_ID TEXT, RESSOURCE_ID TEXT, S_ORDER TEXT);

CREATE TABLE MARKEN (ID TEXT PRIMARY KEY, LOGO TEXT, NAME TEXT, S_ORDER TEXT, FIRMA_ID TEXT, FIRMA TEXT,
  FLAGS INTEGER DEFAULT 0, ADRESSE TEXT, STADT TEXT, LAND TEXT, FAX TEXT, INFO TEXT, TELEFON TEXT,
  MOBILTELEFON TEXT, SPLASH_ID INTEGER, WEB TEXT, EMAIL TEXT, PLZ TEXT);

CREATE TABLE JOBS (ID TEXT PRIMARY KEY, FIRMA_ID TEXT, TITEL TEXT, LOGO TEXT, S_ORDER TEXT,
  FLAGS INTEGER DEFAULT 0, INFO TEXT, ORT TEXT, GEHALT TEXT, VDATUM TEXT, SDATUM TEXT, URL TEXT);
CREATE TABLE JOBS_THEMEN_REL (JOB_ID TEXT, THEMA_ID TEXT);

-- ---------------------------------------------------------------- persons, licences, press

CREATE TABLE PERSONEN (ID TEXT PRIMARY KEY, VORNAME TEXT, NACHNAME TEXT, TITEL TEXT, FIRMA TEXT,
  FIRMA_ID TEXT, POSITION TEXT, ADRESSE TEXT, EMAIL TEXT, TELEFON TEXT, MOBILTELEFON TEXT, FAX TEXT,
  WEB TEXT, INFO TEXT, BILD TEXT, S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);

CREATE TABLE LIZENZEN (ID TEXT PRIMARY KEY, TITEL TEXT, INFO TEXT, LIZENZTEXT TEXT, LOGO TEXT, BILD TEXT,
  S_ORDER TEXT, FLAGS INTEGER DEFAULT 0);
-- A licence held by an exhibitor, under one theme.
CREATE TABLE LIZENZEN_FIRMEN_REL (LIZENZ_ID TEXT, FIRMA_ID TEXT, THEMA_ID TEXT);

CREATE TABLE PRESSEINFOS (ID TEXT PRIMARY KEY, TITEL TEXT, UNTERTITEL TEXT, INFO TEXT, FIRMA_ID TEXT,
  PERSON_ID TEXT, KONTAKT_ID TEXT, LOGO TEXT, BILDER TEXT, BILD_TEXTE TEXT, S_ORDER TEXT,
  FLAGS INTEGER DEFAULT 0);

-- ---------------------------------------------------------------- other

CREATE TABLE EXTERNE_RESSOURCEN (ID TEXT PRIMARY KEY, NAME TEXT, GROESSE INTEGER, THUMBNAIL TEXT, URL TEXT);
CREATE TABLE POSTLEITZAHLEN (ID TEXT PRIMARY KEY, PLZ TEXT, ORT TEXT, LATITUDE REAL, LONGITUDE REAL);
CREATE TABLE WORDLIST (WORT TEXT);

-- ================================================================ sample content

INSERT INTO STAENDE VALUES ('S1', 'A10', 'A', 'Eingang Nord', 0);
INSERT INTO STAENDE VALUES ('S2', 'A12', 'A', '', 0);
INSERT INTO STAENDE VALUES ('S3', 'A14', 'A', '', 0);
INSERT INTO STAENDE VALUES ('S4', 'B1', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S5', 'B2', 'B', 'Forum', 0);
INSERT INTO STAENDE VALUES ('S6', 'B3', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S7', 'B4', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S8', 'B5', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S9', 'B10', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S10', 'B11', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S11', 'B12', 'B', '', 0);
INSERT INTO STAENDE VALUES ('S12', 'B13', 'B', '', 0);

-- The overview (0) holds the areas of hall A and hall B. Hall B has two floors (2, 3): they hang
-- under the map HB, which has the same id as the area that opens them and is not shown itself.
-- The maps lie on the overview at (100, 100) and (550, 100), in plan units of 0.1 m.
INSERT INTO KARTEN VALUES ('0', '-1', NULL, 'Gelände', 'Messegelände', '0', 'map_0.png', 1024, 768, 0, 11, 0, 0, 0,
  48.135000, 11.580000, 48.135000, 11.580000, 48.135000, 48.134309, 11.580000, 11.581380);
INSERT INTO KARTEN VALUES ('1', '0', 'E_HA', 'Halle A', 'Halle A', 'A', 'map_1.png', 400, 300, 0, 14, 0, 0, 0,
  48.134910, 11.580135, 48.134910, 11.580135, 48.134910, 48.134640, 11.580135, 11.580674);
INSERT INTO KARTEN VALUES ('HB', '0', '', 'Halle B', 'Halle B', 'B', '', 400, 300, 0, 0, 0, 0, 0,
  48.134910, 11.580741, 48.134910, 11.580741, 48.134910, 48.134640, 11.580741, 11.581280);
INSERT INTO KARTEN VALUES ('2', 'HB', 'HB', 'Halle B EG', 'Halle B Erdgeschoss', 'B', 'map_2.png', 400, 300, 0, 8, 0, 0, 0,
  48.134910, 11.580741, 48.134910, 11.580741, 48.134910, 48.134640, 11.580741, 11.581280);
INSERT INTO KARTEN VALUES ('3', 'HB', 'HB', 'Halle B OG', 'Halle B Obergeschoss', 'B1', 'map_3.png', 400, 300, 1, 8, 0, 0, 0,
  48.134910, 11.580741, 48.134910, 11.580741, 48.134910, 48.134640, 11.580741, 11.581280);

INSERT INTO KARTENELEMENTE VALUES ('E_HA', '0', 3, 'Halle A', '#C0D0E0', '#203040', 400, 300, 100, 100, '', '');
INSERT INTO KARTENELEMENTE VALUES ('HB', '0', 3, 'Halle B', '#C0E0D0', '#204030', 400, 300, 550, 100, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E1', '1', 0, 'A10', '#FFFFFF', '#000000', 80, 80, 40, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E2', '1', 0, 'A12', '#FFFFFF', '#000000', 80, 80, 160, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E3', '1', 0, 'A14', '#FFFFFF', '#000000', 80, 80, 280, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E6', '1', 1, 'WC', '#E0E0FF', '#000080', 40, 40, 180, 200, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E4', '2', 0, 'B1', '#FFFFFF', '#000000', 80, 80, 40, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E5', '2', 0, 'B2', '#FFFFFF', '#000000', 80, 80, 160, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E9', '2', 0, 'B3', '#FFFFFF', '#000000', 80, 80, 280, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E10', '2', 0, 'B4', '#FFFFFF', '#000000', 80, 80, 40, 180, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E11', '2', 0, 'B5', '#FFFFFF', '#000000', 80, 80, 160, 180, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E7', '2', 2, 'Bistro', '#FFE0C0', '#804000', 40, 40, 300, 200, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E12', '3', 0, 'B10', '#FFFFFF', '#000000', 80, 80, 280, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E13', '3', 0, 'B11', '#FFFFFF', '#000000', 80, 80, 160, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E14', '3', 0, 'B12', '#FFFFFF', '#000000', 80, 80, 40, 40, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E15', '3', 0, 'B13', '#FFFFFF', '#000000', 80, 80, 160, 180, '', '');
INSERT INTO KARTENELEMENTE VALUES ('E16', '3', 4, 'Info', '#E0FFE0', '#008000', 40, 40, 300, 200, '', '');

INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S1', 'E1');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S2', 'E2');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S3', 'E3');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S4', 'E4');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S5', 'E5');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S6', 'E9');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S7', 'E10');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S8', 'E11');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S9', 'E12');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S10', 'E13');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S11', 'E14');
INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES ('S12', 'E15');

-- Each hall has a corridor along y 150 with the entries of the stands beside it. The door N6/N7
-- joins hall A and hall B, the stairs N13/N14 the two floors of hall B. B2 (the forum) has no
-- path yet.
INSERT INTO KNOTEN VALUES ('N4', 20, 150, 120, 250, '1', NULL, 96, 'Eingang Nord');
INSERT INTO KNOTEN VALUES ('N5', 80, 150, 180, 250, '1', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N10', 200, 150, 300, 250, '1', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N11', 320, 150, 420, 250, '1', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N6', 380, 150, 480, 250, '1', NULL, 99, 'Übergang B');
INSERT INTO KNOTEN VALUES ('N1', 80, 120, 180, 220, '1', 'E1', 0, 'A10');
INSERT INTO KNOTEN VALUES ('N2', 200, 120, 300, 220, '1', 'E2', 0, 'A12');
INSERT INTO KNOTEN VALUES ('N3', 360, 120, 460, 220, '1', 'E3', 0, 'A14');
INSERT INTO KNOTEN VALUES ('N7', 20, 150, 570, 250, '2', NULL, 99, 'Übergang A');
INSERT INTO KNOTEN VALUES ('N15', 80, 150, 630, 250, '2', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N16', 200, 150, 750, 250, '2', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N18', 320, 150, 870, 250, '2', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N13', 380, 150, 930, 250, '2', NULL, 97, 'Treppe');
INSERT INTO KNOTEN VALUES ('N28', 320, 290, 870, 390, '2', NULL, 96, 'Eingang Süd');
INSERT INTO KNOTEN VALUES ('N8', 80, 120, 630, 220, '2', 'E4', 0, 'B1');
INSERT INTO KNOTEN VALUES ('N17', 320, 120, 870, 220, '2', 'E9', 0, 'B3');
INSERT INTO KNOTEN VALUES ('N19', 80, 180, 630, 280, '2', 'E10', 0, 'B4');
INSERT INTO KNOTEN VALUES ('N20', 200, 180, 750, 280, '2', 'E11', 0, 'B5');
INSERT INTO KNOTEN VALUES ('N14', 380, 150, 930, 250, '3', NULL, 97, 'Treppe');
INSERT INTO KNOTEN VALUES ('N21', 320, 150, 870, 250, '3', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N22', 200, 150, 750, 250, '3', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N23', 80, 150, 630, 250, '3', NULL, 0, NULL);
INSERT INTO KNOTEN VALUES ('N24', 320, 120, 870, 220, '3', 'E12', 0, 'B10');
INSERT INTO KNOTEN VALUES ('N25', 200, 120, 750, 220, '3', 'E13', 0, 'B11');
INSERT INTO KNOTEN VALUES ('N26', 80, 120, 630, 220, '3', 'E14', 0, 'B12');
INSERT INTO KNOTEN VALUES ('N27', 200, 180, 750, 280, '3', 'E15', 0, 'B13');

INSERT INTO KANTEN VALUES ('K1', 'N4', 'N5', 6);
INSERT INTO KANTEN VALUES ('K2', 'N5', 'N10', 12);
INSERT INTO KANTEN VALUES ('K3', 'N10', 'N11', 12);
INSERT INTO KANTEN VALUES ('K4', 'N11', 'N6', 6);
INSERT INTO KANTEN VALUES ('K5', 'N5', 'N1', 3);
INSERT INTO KANTEN VALUES ('K6', 'N10', 'N2', 3);
INSERT INTO KANTEN VALUES ('K7', 'N11', 'N3', 5);
INSERT INTO KANTEN VALUES ('K8', 'N6', 'N7', 9);
INSERT INTO KANTEN VALUES ('K9', 'N7', 'N15', 6);
INSERT INTO KANTEN VALUES ('K10', 'N15', 'N16', 12);
INSERT INTO KANTEN VALUES ('K11', 'N16', 'N18', 12);
INSERT INTO KANTEN VALUES ('K12', 'N18', 'N13', 6);
INSERT INTO KANTEN VALUES ('K13', 'N18', 'N28', 14);
INSERT INTO KANTEN VALUES ('K14', 'N15', 'N8', 3);
INSERT INTO KANTEN VALUES ('K15', 'N18', 'N17', 3);
INSERT INTO KANTEN VALUES ('K16', 'N15', 'N19', 3);
INSERT INTO KANTEN VALUES ('K17', 'N16', 'N20', 3);
INSERT INTO KANTEN VALUES ('K18', 'N13', 'N14', 6);
INSERT INTO KANTEN VALUES ('K19', 'N14', 'N21', 6);
INSERT INTO KANTEN VALUES ('K20', 'N21', 'N22', 12);
INSERT INTO KANTEN VALUES ('K21', 'N22', 'N23', 12);
INSERT INTO KANTEN VALUES ('K22', 'N21', 'N24', 3);
INSERT INTO KANTEN VALUES ('K23', 'N22', 'N25', 3);
INSERT INTO KANTEN VALUES ('K24', 'N23', 'N26', 3);
INSERT INTO KANTEN VALUES ('K25', 'N22', 'N27', 3);

INSERT INTO MARKIERUNGEN VALUES ('M1', 17, 'Toiletten', 'poi_toilet.png', '1', 1);
INSERT INTO MARKIERUNGEN VALUES ('M2', 18, 'Gastronomie', 'poi_food.png', '2', 0);
INSERT INTO MARKIERUNGEN VALUES ('M3', 20, 'Information', 'poi_info.png', '3', 0);

INSERT INTO FIRMEN VALUES ('F1', 'Alpha Maschinenbau GmbH', '1001', '-1', 'F1', 'Hauptstraße 1', '80331', 'München',
  'Deutschland', '+49 89 1234560', '+49 170 1234560', '+49 89 1234569', 'info@alpha.example', 'https://alpha.example',
  'http://localhost:8787/pages/contact/F1', 'https://alpha.example/profil', 'https://www.facebook.com/alpha|https://www.linkedin.com/company/alpha|https://blog.alpha.example', '<p>Maschinen für die Industrie.</p>', 'alpha.png',
  'alpha_splash', 'alpha1|alpha2', 'https://alpha.example/1.jpg|https://alpha.example/2.jpg', 3, 'ALPHA MASCHINENBAU', 48.1372, 11.5755, 9);
INSERT INTO FIRMEN VALUES ('F2', 'Beta Werkzeuge AG', '1002', '-1', NULL, 'Ringweg 5', '86150', 'Augsburg',
  'Deutschland', '+49 821 55500', '', '', 'kontakt@beta.example', 'https://beta.example', NULL, NULL, NULL,
  '<p>Werkzeuge aller Art.</p>', 'beta.png', NULL, '', '', 1, 'BETA WERKZEUGE', 48.3705, 10.8978, 1);
INSERT INTO FIRMEN VALUES ('F3', 'Gamma Service KG', '1003', 'F1', 'F1', 'Am Markt 3', '10115', 'Berlin',
  'Deutschland', '+49 30 777700', '', '', 'service@gamma.example', 'https://gamma.example', NULL, NULL, NULL,
  '<p>Mitaussteller bei Alpha.</p>', 'gamma.png', NULL, '', '', 0, 'GAMMA SERVICE', 52.5200, 13.4050, 2);
INSERT INTO FIRMEN VALUES ('F4', 'Delta Fahrzeugbau', '1004', '-1', NULL, 'Industriepark 9', '70173', 'Stuttgart',
  'Deutschland', '+49 711 999900', '', '', 'info@delta.example', 'https://delta.example', NULL, NULL, NULL,
  '<p>Nutzfahrzeuge.</p>', 'delta.png', NULL, '', '', 2, 'DELTA FAHRZEUGBAU', 48.7758, 9.1829, 1);
INSERT INTO FIRMEN VALUES ('F5', 'Epsilon Verlag', '1005', 'F2', 'F2', 'Buchweg 2', '1010', 'Wien',
  'Österreich', '+43 1 4444', '', '', 'verlag@epsilon.example', 'https://epsilon.example', NULL, NULL, NULL,
  '<p>Siehe Beta Werkzeuge.</p>', '', NULL, '', '', 0, 'EPSILON VERLAG', 48.2082, 16.3738, 4);

INSERT INTO FIRMEN_STAENDE_REL VALUES ('F1', 'S1', '01');
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F1', 'S5', '02');
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F2', 'S2', '01');
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F3', 'S1', '');
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S4', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S6', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S7', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S8', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S9', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S10', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S11', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F4', 'S12', NULL);
INSERT INTO FIRMEN_STAENDE_REL VALUES ('F5', 'S3', '01');

INSERT INTO THEMEN (ID, PARENT_ID, ROOT_ID, SCHLUESSEL, TITEL, UNTERTITEL, INFO, LOGO, ICON, DATUM, S_ORDER, FLAGS) VALUES
  ('T1', '-1', 'T1', NULL, 'Themen', NULL, NULL, NULL, 'themes.png', NULL, '1', 0),
  ('T2', 'T1', 'T1', NULL, 'Maschinen', 'Maschinen und Anlagen', '<p>Alles rund um Maschinen.</p>', 'maschinen.png',
   'icon_maschinen.png', NULL, '1', 1),
  ('T3', 'T1', 'T1', NULL, 'Werkzeuge', NULL, NULL, NULL, 'icon_werkzeug.png', NULL, '2', 0),
  ('T4', 'T1', 'T1', NULL, 'Fahrzeuge', NULL, NULL, NULL, 'icon_fahrzeug.png', NULL, '3', 0),
  ('T5', 'T1', 'T1', NULL, 'Karriere', NULL, NULL, NULL, 'icon_jobs.png', NULL, '4', 0),
  ('T6', '-1', 'T6', NULL, 'Programm', NULL, NULL, NULL, 'program.png', NULL, '2', 0),
  ('T7', 'T6', 'T6', NULL, 'Montag', NULL, NULL, NULL, NULL, '2030-05-13', '1', 0),
  ('T8', 'T6', 'T6', NULL, 'Dienstag', NULL, NULL, NULL, NULL, '2030-05-14', '2', 0),
  ('T9', '-1', 'T9', NULL, 'Vorsorgeuntersuchungen', 'Für Ihr Kind', '<p>Die Früherkennungsuntersuchungen im Überblick.</p>',
   NULL, 'icon_u.png', NULL, '3', 16),
  ('SG', '-1', 'SG', 'SEGMENTE', 'Segmente', NULL, NULL, NULL, NULL, NULL, '9', 8),
  ('SG1', 'SG', 'SG', 'SEGMENT1', 'Industrie', NULL, NULL, NULL, 'segment1.png', NULL, '1', 8),
  ('SG2', 'SG', 'SG', 'SEGMENT2', 'Handwerk', NULL, NULL, NULL, 'segment2.png', NULL, '2', 8);
-- the matchmaking themes (config.plist matchMakingThemes): what attendees offer and seek, who they are
INSERT INTO THEMEN (ID, PARENT_ID, ROOT_ID, TITEL, LABEL, S_ORDER, FLAGS) VALUES
  ('MM.interests', '-1', 'MM.interests', 'Interessen', 'Interessen', '10', 8),
  ('MM.automation', 'MM.interests', 'MM.interests', 'Automatisierung', 'Automatisierung', '1', 8),
  ('MM.software', 'MM.interests', 'MM.interests', 'Software', 'Software', '2', 8),
  ('MM.robotics', 'MM.interests', 'MM.interests', 'Robotik', 'Robotik', '3', 8),
  ('MM.logistics', 'MM.interests', 'MM.interests', 'Logistik', 'Logistik', '4', 8),
  ('MM.roles', '-1', 'MM.roles', 'Teilnehmergruppe', 'Teilnehmergruppe', '11', 8),
  ('MM.exhibitor', 'MM.roles', 'MM.roles', 'Aussteller', 'Aussteller', '1', 8),
  ('MM.visitor', 'MM.roles', 'MM.roles', 'Fachbesucher', 'Fachbesucher', '2', 8),
  ('MM.press', 'MM.roles', 'MM.roles', 'Presse', 'Presse', '3', 8);

INSERT INTO FIRMEN_THEMEN_REL VALUES ('F1', 'T2');
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F3', 'T2');
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F2', 'T3');
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F4', 'T4');
-- T10: a tree of its own, its exhibitors listed by their distance from the user (around me)
INSERT INTO THEMEN (ID, PARENT_ID, ROOT_ID, TITEL, UNTERTITEL, S_ORDER, FLAGS) VALUES
  ('T10', '-1', 'T10', 'In Ihrer Nähe', 'Aussteller nach Entfernung', '4', 0);
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F2', 'T10');
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F4', 'T10');
INSERT INTO FIRMEN_THEMEN_REL VALUES ('F5', 'T10');

INSERT INTO PERSONEN VALUES ('P1', 'Anna', 'Huber', 'Dr.', 'Alpha Maschinenbau GmbH', 'F1', 'Geschäftsführerin',
  'Hauptstraße 1, 80331 München', 'anna.huber@alpha.example', '+49 89 1234561', '', '', 'https://alpha.example',
  '<p>Spricht über Automatisierung.</p>', 'huber.jpg', '1', 0);
INSERT INTO PERSONEN VALUES ('P2', 'Bernd', 'Maier', NULL, 'Beta Werkzeuge AG', 'F2', 'Pressesprecher',
  'Ringweg 5, 86150 Augsburg', 'presse@beta.example', '+49 821 55501', '+49 171 5550100', '', '', '', 'maier.jpg', '2', 0);
INSERT INTO PERSONEN VALUES ('P3', 'Clara', 'Schmidt', 'Prof.', '', NULL, 'Kinderärztin', '', 'c.schmidt@klinik.example',
  '', '', '', '', '<p>Leitet die Vorsorgesprechstunde.</p>', '', '3', 0);

INSERT INTO FIRMEN_PERSONEN_REL VALUES ('F1', 'P1');
INSERT INTO FIRMEN_PERSONEN_REL VALUES ('F2', 'P2');

-- Talks on two days; V3 is cancelled, V4 moved to another room. Then the examinations U1..U3.
INSERT INTO VORTRAEGE VALUES ('V1', 'Automatisierung heute', 'Trends 2030', 'Technik', '101', NULL, '2030-05-13 10:00',
  '2030-05-13 11:00', 'Forum B2', 'Forum', 'Forum B2', 'Messegelände, Halle B', '48.1360,11.5810',
  'Ein Überblick.', '<p>Ein Überblick über Automatisierung.</p>', 50, 'Alpha Maschinenbau GmbH', 'alpha.png',
  NULL, 'F1', '#3366CC', '1', 136);
INSERT INTO VORTRAEGE VALUES ('V2', 'Werkzeuge im Test', NULL, 'Praxis', '102', NULL, '2030-05-13 14:00',
  '2030-05-13 14:45', 'Stand A12', 'Halle A', 'Stand A12', NULL, NULL, 'Live-Vorführung.', '<p>Live-Vorführung.</p>', 0,
  NULL, NULL, NULL, 'F2', '#CC3333', '2', 8);
INSERT INTO VORTRAEGE VALUES ('V3', 'Elektromobilität', NULL, 'Technik', '103', NULL, '2030-05-14 09:30',
  '2030-05-14 10:30', 'Forum B2', 'Forum', 'Forum B2', NULL, NULL, 'Entfällt.', '<p>Der Vortrag entfällt.</p>', 0,
  NULL, NULL, NULL, 'F4', NULL, '3', 1);
INSERT INTO VORTRAEGE VALUES ('V4', 'Nutzfahrzeuge der Zukunft', NULL, 'Technik', '104', NULL, '2030-05-14 13:00',
  '2030-05-14 14:00', 'Raum B1', 'Halle B', 'Raum B1', NULL, NULL, 'Neue Konzepte.', '<p>Neue Konzepte.</p>', 30,
  NULL, NULL, NULL, 'F4', NULL, '4', 72);
INSERT INTO VORTRAEGE VALUES ('V5', 'Workshop Teil 1', NULL, 'Workshop', '105', 'V1', '2030-05-13 11:15',
  '2030-05-13 12:00', 'Forum B2', 'Forum', 'Forum B2', NULL, NULL, 'Vertiefung.', '<p>Vertiefung zum Vortrag.</p>', 20,
  NULL, NULL, NULL, 'F1', '#3366CC', '5', 8);
INSERT INTO UNTERSUCHUNGEN VALUES ('U1', 'U1', 'Neugeborenen-Erstuntersuchung', 'Früherkennungsuntersuchung', 'U1', NULL,
  '1970-01-01 00:00', '1970-01-01 00:00',
  NULL, NULL, NULL, NULL, NULL, 'Direkt nach der Geburt.', '<p>Direkt nach der Geburt.</p>', 0, NULL, NULL, NULL,
  NULL, NULL, '1', 0);
INSERT INTO UNTERSUCHUNGEN VALUES ('U2', 'U2', 'Neugeborenen-Basisuntersuchung', 'Früherkennungsuntersuchung', 'U2', NULL,
  '1970-01-04 00:00', '1970-01-11 00:00',
  NULL, NULL, NULL, NULL, NULL, '3. bis 10. Lebenstag.', '<p>3. bis 10. Lebenstag.</p>', 0, NULL, NULL, NULL,
  NULL, NULL, '2', 0);
INSERT INTO UNTERSUCHUNGEN VALUES ('U3', 'U3', NULL, 'Früherkennungsuntersuchung', 'U3', NULL, '1970-01-29 00:00',
  '1970-02-05 00:00', NULL, NULL, NULL, NULL, NULL,
  '4. bis 5. Lebenswoche.', '<p>4. bis 5. Lebenswoche.</p>', 0, NULL, NULL, NULL, NULL, NULL, '3', 0);

INSERT INTO VORTRAEGE_STAENDE_REL VALUES ('V1', 'S5');
INSERT INTO VORTRAEGE_STAENDE_REL VALUES ('V2', 'S2');
INSERT INTO VORTRAEGE_STAENDE_REL VALUES ('V3', 'S5');
INSERT INTO VORTRAEGE_STAENDE_REL VALUES ('V4', 'S4');
INSERT INTO VORTRAEGE_STAENDE_REL VALUES ('V5', 'S5');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V1', 'T7');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V2', 'T7');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V5', 'T7');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V3', 'T8');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V4', 'T8');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('V4', 'T4');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('U1', 'T9');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('U2', 'T9');
INSERT INTO VORTRAEGE_THEMEN_REL VALUES ('U3', 'T9');
INSERT INTO VORTRAEGE_PERSONEN_REL VALUES ('V1', 'P1');
INSERT INTO VORTRAEGE_PERSONEN_REL VALUES ('U1', 'P3');
INSERT INTO VORTRAEGE_FIRMEN_REL VALUES ('V1', 'F1');
INSERT INTO VORTRAEGE_FIRMEN_REL VALUES ('V4', 'F4');

INSERT INTO BEWERTUNGEN VALUES ('B1', NULL, 'Inhalt', 'Wie hat Ihnen der Vortrag gefallen?', '1', 0);
INSERT INTO BEWERTUNGEN VALUES ('B2', 'V1', 'Themen', 'Welche Themen wünschen Sie sich?', '2', 1);
INSERT INTO BEWERTUNGEN VALUES ('B3', NULL, 'Referent', 'Wie bewerten Sie die Vortragenden?', '3', 0);
INSERT INTO ANTWORTEN VALUES ('1', 'Sehr gut');
INSERT INTO ANTWORTEN VALUES ('2', 'Gut');
INSERT INTO ANTWORTEN VALUES ('3', 'Weniger gut');
INSERT INTO ANTWORTEN VALUES ('4', 'Robotik');
INSERT INTO ANTWORTEN VALUES ('5', 'Software');
INSERT INTO BEWERTUNGEN_ANTWORTEN_REL VALUES ('B1', '1', '1');
INSERT INTO BEWERTUNGEN_ANTWORTEN_REL VALUES ('B1', '2', '2');
INSERT INTO BEWERTUNGEN_ANTWORTEN_REL VALUES ('B1', '3', '3');
INSERT INTO BEWERTUNGEN_ANTWORTEN_REL VALUES ('B2', '4', '1');
INSERT INTO BEWERTUNGEN_ANTWORTEN_REL VALUES ('B2', '5', '2');

INSERT INTO PRODUKTE VALUES ('PR1', 'Fräse X200', 'X200', 'F1', 'Alpha Maschinenbau GmbH', '<p>Präzise Fräse.</p>',
  'https://alpha.example/x200', 'x200.jpg', 'x200_1.jpg|x200_2.jpg', 'Vorne|Seite', 'x200.pdf', 'alpha.png', '1', 1);
INSERT INTO PRODUKTE VALUES ('PR2', 'Hammer Pro', 'HP1', 'F2', 'Beta Werkzeuge AG', '<p>Ein guter Hammer.</p>',
  NULL, 'hammer.jpg', '', '', '', 'beta.png', '2', 0);
INSERT INTO PRODUKTE VALUES ('PR3', 'Roboterarm R5', 'R5', 'F1', 'Alpha Maschinenbau GmbH', '<p>Neuheit, in Halle A freizuschalten.</p>',
  NULL, 'r5.jpg', '', '', '', 'alpha.png', '3', 3);
INSERT INTO PRODUKTE_STAENDE_REL VALUES ('PR1', 'S1');
INSERT INTO PRODUKTE_STAENDE_REL VALUES ('PR2', 'S2');
INSERT INTO PRODUKTE_STAENDE_REL VALUES ('PR3', 'S1');
INSERT INTO PRODUKTE_THEMEN_REL VALUES ('PR2', 'T3');
INSERT INTO PRODUKTE_THEMEN_REL VALUES ('PR1', 'T2');

INSERT INTO FAHRZEUGE VALUES ('FZ1', 'Transporter T1', 'T1', 'F4', 'Delta Fahrzeugbau', '<p>Elektrischer Transporter.</p>',
  'https://delta.example/t1', 't1.jpg', 't1_a.jpg|t1_b.jpg', 'Außen|Innen', '', 'delta.png', '1', 1);
INSERT INTO FAHRZEUGE VALUES ('FZ2', 'Kipper K7', 'K7', 'F4', 'Delta Fahrzeugbau', '<p>Kipper für den Bau.</p>',
  NULL, 'k7.jpg', '', '', '', 'delta.png', '2', 0);
INSERT INTO FAHRZEUGE_STAENDE_REL VALUES ('FZ1', 'S4');
INSERT INTO FAHRZEUGE_STAENDE_REL VALUES ('FZ2', 'S4');
INSERT INTO FAHRZEUGE_THEMEN_REL VALUES ('FZ1', 'T4');
INSERT INTO FAHRZEUGE_THEMEN_REL VALUES ('FZ2', 'T4');

INSERT INTO MARKEN VALUES ('M1', 'marke_alpha.png', 'AlphaLine', '1', 'F1', 'Alpha Maschinenbau GmbH', 0,
  'Hauptstraße 1', 'München', 'Deutschland', '', '<p>Die Premiumlinie.</p>', '+49 89 1234560', '', -1,
  'https://alphaline.example', 'line@alpha.example', '80331');
INSERT INTO MARKEN VALUES ('M2', 'marke_beta.png', 'BetaTools', '2', 'F2', 'Beta Werkzeuge AG', 0,
  'Ringweg 5', 'Augsburg', 'Deutschland', '', '<p>Werkzeugmarke.</p>', '+49 821 55500', '', -1,
  'https://betatools.example', 'tools@beta.example', '86150');

INSERT INTO JOBS VALUES ('J1', 'F1', 'Ingenieur/in Automatisierung', 'alpha.png', '1', 0, '<p>Wir suchen Sie.</p>',
  'München', 'nach Vereinbarung', '2030-06-30', '2030-05-01', 'https://alpha.example/jobs/1');
INSERT INTO JOBS VALUES ('J2', 'F2', 'Mechatroniker/in', 'beta.png', '2', 0, '<p>Ausbildung möglich.</p>',
  'Augsburg', '', '2030-07-31', '2030-05-01', NULL);
INSERT INTO JOBS VALUES ('J3', 'F4', 'Fahrzeugtechniker/in', 'delta.png', '3', 0, '<p>Vollzeit.</p>',
  'Stuttgart', '', NULL, '2030-05-10', NULL);
INSERT INTO JOBS_THEMEN_REL VALUES ('J1', 'T5');
INSERT INTO JOBS_THEMEN_REL VALUES ('J2', 'T5');
INSERT INTO JOBS_THEMEN_REL VALUES ('J3', 'T5');
INSERT INTO JOBS_THEMEN_REL VALUES ('J3', 'T4');

INSERT INTO LIZENZEN VALUES ('L1', 'ISO 9001', 'Zertifiziert seit 2020.', 'ISO 9001 Qualitätsmanagement', 'iso.png',
  'iso_big.png', '1', 0);
INSERT INTO LIZENZEN VALUES ('L2', 'CE', 'Alle Produkte tragen das CE-Zeichen.', 'CE-Kennzeichnung', 'ce.png', '', '2', 0);
INSERT INTO LIZENZEN_FIRMEN_REL VALUES ('L1', 'F1', 'T2');
INSERT INTO LIZENZEN_FIRMEN_REL VALUES ('L2', 'F2', 'T3');

INSERT INTO PRESSEINFOS VALUES ('PI1', 'Alpha stellt X200 vor', 'Neuheit', '<p>Die neue Fräse X200 ...</p>', 'F1', 'P1',
  'P1', 'alpha.png', 'x200_1.jpg|x200_2.jpg', 'Vorne|Seite', '1', 0);
INSERT INTO PRESSEINFOS VALUES ('PI2', 'Beta wächst', NULL, '<p>Beta Werkzeuge eröffnet ein neues Werk.</p>', 'F2',
  'P2', 'P2', 'beta.png', '', '', '2', 0);

INSERT INTO EXTERNE_RESSOURCEN VALUES ('R1', 'Produktblatt X200.pdf', 204800, 'x200_thumb.png', 'http://localhost:8787/pages/x200.pdf');
INSERT INTO EXTERNE_RESSOURCEN VALUES ('R2', 'Folien Automatisierung.pdf', 1048576, NULL, 'http://localhost:8787/pages/folien.pdf');
INSERT INTO EXTERNE_RESSOURCEN VALUES ('R3', 'Katalog Beta.pdf', 512000, NULL, 'http://localhost:8787/pages/katalog.pdf');
INSERT INTO EXTERNE_RESSOURCEN VALUES ('R4', 'Datenblatt T1.pdf', 102400, NULL, 'http://localhost:8787/pages/t1.pdf');
INSERT INTO FIRMEN_RESSOURCEN_REL VALUES ('F2', 'R3', '1');
INSERT INTO PRODUKTE_RESSOURCEN_REL VALUES ('PR1', 'R1', '1');
INSERT INTO VORTRAEGE_RESSOURCEN_REL VALUES ('V1', 'R2', '1');
INSERT INTO FAHRZEUGE_RESSOURCEN_REL VALUES ('FZ1', 'R4', '1');

INSERT INTO POSTLEITZAHLEN VALUES ('Z1', '80331', 'München', 48.1372, 11.5755);
INSERT INTO POSTLEITZAHLEN VALUES ('Z2', '86150', 'Augsburg', 48.3705, 10.8978);
INSERT INTO POSTLEITZAHLEN VALUES ('Z3', '10115', 'Berlin', 52.5323, 13.3846);
INSERT INTO POSTLEITZAHLEN VALUES ('Z4', '70173', 'Stuttgart', 48.7758, 9.1829);

INSERT INTO WORDLIST VALUES ('Automatisierung');
INSERT INTO WORDLIST VALUES ('Werkzeug');

COMMIT;
