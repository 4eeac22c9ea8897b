-- User database, built into res/raw/user by res.sh (sqlite3). It is attached as "user" to the main
-- database, so the app names these tables user.<table>; sync_queue is used unqualified and is found here.
-- A fresh install ships with empty tables. Times are epoch milliseconds; sync_id is the server's id.
BEGIN TRANSACTION;

CREATE TABLE db_version(ver INTEGER NOT NULL);
INSERT INTO db_version(ver) VALUES(15);

-- Plants the user adds; ids are assigned by the app from 9999 upwards. month_N are sowing masks
-- (1 = plant direct, 2 = seed trays, 4 = transplant).
CREATE TABLE my_plants(id INTEGER PRIMARY KEY, sync_id TEXT, common_name TEXT DEFAULT '', sci_name TEXT, alias TEXT, details TEXT,
  companions_good TEXT, companions_bad TEXT, harvest_hint TEXT, harvest_days_min INTEGER DEFAULT 0, harvest_days_max INTEGER DEFAULT 0,
  sowing TEXT, sow_temp_min INTEGER DEFAULT 0, sow_temp_max INTEGER DEFAULT 0, spacing TEXT, spacing_min INTEGER DEFAULT 0,
  spacing_max INTEGER DEFAULT 0, rotation_group INTEGER DEFAULT 6, hints TEXT,
  month_1 INTEGER DEFAULT 0, month_2 INTEGER DEFAULT 0, month_3 INTEGER DEFAULT 0, month_4 INTEGER DEFAULT 0,
  month_5 INTEGER DEFAULT 0, month_6 INTEGER DEFAULT 0, month_7 INTEGER DEFAULT 0, month_8 INTEGER DEFAULT 0,
  month_9 INTEGER DEFAULT 0, month_10 INTEGER DEFAULT 0, month_11 INTEGER DEFAULT 0, month_12 INTEGER DEFAULT 0);
CREATE INDEX my_plants_sync ON my_plants(sync_id);

-- One row per plant (built-in or user plant): the user's note and the hidden flag.
CREATE TABLE my_plant_notes(plant_id INTEGER PRIMARY KEY, notes TEXT, is_hidden INTEGER DEFAULT 0, sync_id TEXT);

-- Plantings in "My Garden". planting_month and harvest_month are 1..12.
CREATE TABLE my_garden(id INTEGER PRIMARY KEY, plant_id INTEGER, notes TEXT, planted INTEGER DEFAULT 0, harvested INTEGER DEFAULT 0, harvest_end INTEGER DEFAULT 0, harvest_due INTEGER DEFAULT 0, harvest_days INTEGER DEFAULT 0, plant_name TEXT, plant_mode INTEGER DEFAULT 0, bed TEXT, sync_id TEXT, planting_month INTEGER, harvest_month INTEGER, created INTEGER);
CREATE INDEX my_garden_plant ON my_garden(plant_id);
CREATE INDEX my_garden_sync ON my_garden(sync_id);

CREATE TABLE my_garden_images(id INTEGER PRIMARY KEY, my_garden_id INTEGER, path TEXT, image_date INTEGER DEFAULT 0);
CREATE INDEX my_garden_images_garden ON my_garden_images(my_garden_id);

-- Diary notes and their photos.
CREATE TABLE my_notes(id INTEGER PRIMARY KEY, notes TEXT, display_order INTEGER DEFAULT 0, notes_date INTEGER DEFAULT 0, sync_id TEXT, created INTEGER);
CREATE INDEX my_notes_sync ON my_notes(sync_id);

CREATE TABLE my_note_images(id INTEGER PRIMARY KEY, note_id INTEGER, path TEXT, image_date INTEGER DEFAULT 0);
CREATE INDEX my_note_images_note ON my_note_images(note_id);

-- Wish list. plant_mode 2 = seedlings.
CREATE TABLE my_wishlist(id INTEGER PRIMARY KEY, plant_id INTEGER, plant_name TEXT, bed TEXT, how_many INTEGER DEFAULT 0, is_complete INTEGER DEFAULT 0, plant_mode INTEGER DEFAULT 0, item_date INTEGER DEFAULT 0, sync_id TEXT);
CREATE INDEX my_wishlist_sync ON my_wishlist(sync_id);

-- Local changes waiting to be sent to the sync server, in id order. action: I, U or D.
CREATE TABLE sync_queue(id INTEGER PRIMARY KEY, record_id INTEGER, tbl TEXT, action TEXT, sync_id TEXT, parent_type TEXT, parent_sync_id TEXT);

COMMIT;
