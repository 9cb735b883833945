-- LMS views
CREATE VIEW v_lo_list AS SELECT lo_type_id, name FROM lo_type;
