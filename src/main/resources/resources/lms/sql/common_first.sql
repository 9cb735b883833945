-- LMS tables: the LO types and the people, with the site administrator
CREATE TABLE lo_type (
    lo_type_id VARCHAR(20) NOT NULL PRIMARY KEY,
    name VARCHAR(100) NOT NULL
);
CREATE TABLE people (
    people_id VARCHAR(20) NOT NULL PRIMARY KEY,
    mail VARCHAR(256)
);
INSERT INTO lo_type (lo_type_id, name) VALUES ('standard', 'Standard LO');
INSERT INTO people (people_id, mail) VALUES ('siteadmin', %MAILSITEADMIN%);
