create table if not exists demo_item (
    id varchar(32) primary key,
    name varchar(50),
    birthday date,
    xt_timestamp timestamp,
    xt_zxbz varchar(1),
    xt_lrsj timestamp,
    xt_lrrxm varchar(50),
    xt_lrrid varchar(50),
    xt_lrrbm varchar(50),
    xt_lrrbmid varchar(50),
    xt_lrip varchar(50),
    xt_zhxgsj timestamp,
    xt_zhxgrxm varchar(50),
    xt_zhxgrid varchar(50),
    xt_zhxgrbm varchar(50),
    xt_zhxgrbmid varchar(50),
    xt_zhxgip varchar(50),
    xt_zxyy varchar(200)
);
comment on table demo_item is '示例';
comment on column demo_item.id is '主键';
comment on column demo_item.name is '名称';
comment on column demo_item.birthday is '日期';
comment on column demo_item.xt_timestamp is '时间戳';
comment on column demo_item.xt_zxbz is '逻辑删除标志';
comment on column demo_item.xt_lrsj is '录入时间';
comment on column demo_item.xt_lrrxm is '录入人姓名';
comment on column demo_item.xt_lrrid is '录入人用户id';
comment on column demo_item.xt_lrrbm is '录入人部门';
comment on column demo_item.xt_lrrbmid is '录入人部门id';
comment on column demo_item.xt_lrip is '录入人IP地址';
comment on column demo_item.xt_zhxgsj is '最后修改时间';
comment on column demo_item.xt_zhxgrxm is '最后修改人姓名';
comment on column demo_item.xt_zhxgrid is '最后修改人ID';
comment on column demo_item.xt_zhxgrbm is '最后修改人部门';
comment on column demo_item.xt_zhxgrbmid is '最后修改人部门id';
comment on column demo_item.xt_zhxgip is '最后修改人IP地址';
comment on column demo_item.xt_zxyy is '注销原因';
