INSERT INTO lo_type (lo_type_id, name) VALUES ('smartforce', 'SmartForce');
