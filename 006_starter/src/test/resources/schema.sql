create table item (
    id varchar(32) primary key,
    name varchar(50),
    birthday date,
    data varchar(1000),
    xt_timestamp timestamp,
    xt_zxbz varchar(1),
    xt_lrsj timestamp, xt_lrrxm varchar(50), xt_lrrid varchar(50), xt_lrrbm varchar(50), xt_lrrbmid varchar(50), xt_lrip varchar(50),
    xt_zhxgsj timestamp, xt_zhxgrxm varchar(50), xt_zhxgrid varchar(50), xt_zhxgrbm varchar(50), xt_zhxgrbmid varchar(50), xt_zhxgip varchar(50),
    xt_zxyy varchar(200)
);
