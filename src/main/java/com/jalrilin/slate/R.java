package com.jalrilin.slate;

public final class R {
  private R() {}

  public static final class anim {
    public static int activity_fade_in_fast = 0x7f01000c;

    public static int activity_fade_out = 0x7f01000d;

    public static int activity_fade_out_fast = 0x7f01000e;

    public static int resume_enter = 0x7f01003a;

    public static int resume_exit = 0x7f01003b;

    private anim() {}
  }

  public static final class color {
    public static int ic_launcher_background = 0x7f0600c0;

    private color() {}
  }

  public static final class drawable {
    public static int blank = 0x7f08008d;

    public static int bootsplash_logo = 0x7f08008e;

    public static int default_orca_wallpaper = 0x7f0800c9;

    public static int ic_stat_logo = 0x7f08013c;

    public static int node_modules_reactnativecountrypickermodal_lib_assets_images_close = 0x7f08036c;

    public static int node_modules_reactnativecountrypickermodal_lib_assets_images_closeios = 0x7f08036d;

    public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 0x7f08036e;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f08036f;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f080370;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080371;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080372;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f080373;

    public static int node_modules_rnmapbox_maps_lib_module_assets_heading = 0x7f080374;

    public static int packages_native_src_assets_auth_authbackground = 0x7f080383;

    public static int packages_native_src_assets_auth_authbackgroundlandscape = 0x7f080384;

    public static int packages_native_src_assets_auth_authbackgroundsymbol = 0x7f080385;

    public static int packages_native_src_assets_auth_authbackgroundsymbollandscape = 0x7f080386;

    public static int packages_native_src_assets_devices_core_solo = 0x7f080387;

    public static int packages_native_src_assets_explore_anchorage = 0x7f080388;

    public static int packages_native_src_assets_explore_marina = 0x7f080389;

    public static int packages_native_src_assets_map_ais_cargo = 0x7f08038a;

    public static int packages_native_src_assets_map_ais_cargo_stale = 0x7f08038b;

    public static int packages_native_src_assets_map_ais_fishing = 0x7f08038c;

    public static int packages_native_src_assets_map_ais_fishing_stale = 0x7f08038d;

    public static int packages_native_src_assets_map_ais_high_speed = 0x7f08038e;

    public static int packages_native_src_assets_map_ais_high_speed_stale = 0x7f08038f;

    public static int packages_native_src_assets_map_ais_law = 0x7f080390;

    public static int packages_native_src_assets_map_ais_law_stale = 0x7f080391;

    public static int packages_native_src_assets_map_ais_leisure = 0x7f080392;

    public static int packages_native_src_assets_map_ais_leisure_stale = 0x7f080393;

    public static int packages_native_src_assets_map_ais_passenger = 0x7f080394;

    public static int packages_native_src_assets_map_ais_passenger_stale = 0x7f080395;

    public static int packages_native_src_assets_map_ais_pilot = 0x7f080396;

    public static int packages_native_src_assets_map_ais_pilot_stale = 0x7f080397;

    public static int packages_native_src_assets_map_ais_pleasure = 0x7f080398;

    public static int packages_native_src_assets_map_ais_pleasure_stale = 0x7f080399;

    public static int packages_native_src_assets_map_ais_sailboat = 0x7f08039a;

    public static int packages_native_src_assets_map_ais_sailboat_stale = 0x7f08039b;

    public static int packages_native_src_assets_map_ais_sar = 0x7f08039c;

    public static int packages_native_src_assets_map_ais_sar_aircraft = 0x7f08039d;

    public static int packages_native_src_assets_map_ais_sar_stale = 0x7f08039e;

    public static int packages_native_src_assets_map_ais_stationary = 0x7f08039f;

    public static int packages_native_src_assets_map_ais_stationary_stale = 0x7f0803a0;

    public static int packages_native_src_assets_map_anchor_grey = 0x7f0803a1;

    public static int packages_native_src_assets_map_anchor_white = 0x7f0803a2;

    public static int packages_native_src_assets_map_danger_grey = 0x7f0803a3;

    public static int packages_native_src_assets_map_danger_white = 0x7f0803a4;

    public static int packages_native_src_assets_map_dive_grey = 0x7f0803a5;

    public static int packages_native_src_assets_map_dive_white = 0x7f0803a6;

    public static int packages_native_src_assets_map_engine_segment = 0x7f0803a7;

    public static int packages_native_src_assets_map_explore_rating = 0x7f0803a8;

    public static int packages_native_src_assets_map_fish_grey = 0x7f0803a9;

    public static int packages_native_src_assets_map_fish_white = 0x7f0803aa;

    public static int packages_native_src_assets_map_home_grey = 0x7f0803ab;

    public static int packages_native_src_assets_map_home_white = 0x7f0803ac;

    public static int packages_native_src_assets_map_live_route_end = 0x7f0803ad;

    public static int packages_native_src_assets_map_live_route_start = 0x7f0803ae;

    public static int packages_native_src_assets_map_live_route_start_dark = 0x7f0803af;

    public static int packages_native_src_assets_map_location = 0x7f0803b0;

    public static int packages_native_src_assets_map_location_active = 0x7f0803b1;

    public static int packages_native_src_assets_map_location_danger = 0x7f0803b2;

    public static int packages_native_src_assets_map_location_negative = 0x7f0803b3;

    public static int packages_native_src_assets_map_location_sight = 0x7f0803b4;

    public static int packages_native_src_assets_map_location_sight_dark = 0x7f0803b5;

    public static int packages_native_src_assets_map_mooring_grey = 0x7f0803b6;

    public static int packages_native_src_assets_map_mooring_white = 0x7f0803b7;

    public static int packages_native_src_assets_map_navigation_arrow = 0x7f0803b8;

    public static int packages_native_src_assets_map_navigation_arrow_active = 0x7f0803b9;

    public static int packages_native_src_assets_map_navigation_arrow_danger = 0x7f0803ba;

    public static int packages_native_src_assets_map_navigation_arrow_negative = 0x7f0803bb;

    public static int packages_native_src_assets_map_nonactiveremoteboat = 0x7f0803bc;

    public static int packages_native_src_assets_map_nonactiveremoteboatdark = 0x7f0803bd;

    public static int packages_native_src_assets_map_route_bridge_safe = 0x7f0803be;

    public static int packages_native_src_assets_map_route_bridge_safe_dark = 0x7f0803bf;

    public static int packages_native_src_assets_map_route_bridge_unsafe = 0x7f0803c0;

    public static int packages_native_src_assets_map_route_bridge_unsafe_dark = 0x7f0803c1;

    public static int packages_native_src_assets_map_route_placeholder_end = 0x7f0803c2;

    public static int packages_native_src_assets_map_route_time_popover = 0x7f0803c3;

    public static int packages_native_src_assets_map_route_time_popover_dark = 0x7f0803c4;

    public static int packages_native_src_assets_map_selection_end_marker = 0x7f0803c5;

    public static int packages_native_src_assets_map_selection_end_marker_dark = 0x7f0803c6;

    public static int packages_native_src_assets_map_selection_start_marker = 0x7f0803c7;

    public static int packages_native_src_assets_map_selection_start_marker_dark = 0x7f0803c8;

    public static int packages_native_src_assets_map_shallow_segment = 0x7f0803c9;

    public static int packages_native_src_assets_map_star_grey = 0x7f0803ca;

    public static int packages_native_src_assets_map_star_white = 0x7f0803cb;

    public static int packages_native_src_assets_map_waypoint = 0x7f0803cc;

    public static int packages_native_src_assets_map_waypoint_dark = 0x7f0803cd;

    public static int packages_native_src_assets_map_weather_pill = 0x7f0803ce;

    public static int packages_native_src_assets_map_weather_pill_dark = 0x7f0803cf;

    public static int packages_native_src_assets_map_weather_pill_with_border = 0x7f0803d0;

    public static int packages_native_src_assets_map_weather_pill_with_border_dark = 0x7f0803d1;

    public static int packages_native_src_assets_map_weather_selected_frame = 0x7f0803d2;

    public static int packages_native_src_assets_map_weather_selected_frame_dark = 0x7f0803d3;

    public static int packages_native_src_assets_map_weather_time_popover = 0x7f0803d4;

    public static int packages_native_src_assets_map_wind_pill = 0x7f0803d5;

    public static int packages_native_src_assets_map_wind_pill_dark = 0x7f0803d6;

    public static int packages_native_src_assets_mapinspector_beacon_cardinal_east = 0x7f0803d7;

    public static int packages_native_src_assets_mapinspector_beacon_cardinal_north = 0x7f0803d8;

    public static int packages_native_src_assets_mapinspector_beacon_cardinal_south = 0x7f0803d9;

    public static int packages_native_src_assets_mapinspector_beacon_cardinal_west = 0x7f0803da;

    public static int packages_native_src_assets_mapinspector_beacon_general_pole_yellow = 0x7f0803db;

    public static int packages_native_src_assets_mapinspector_beacon_general_tower_yellow = 0x7f0803dc;

    public static int packages_native_src_assets_mapinspector_beacon_isolated_danger = 0x7f0803dd;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_channel_port = 0x7f0803de;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_channel_port_iala_b = 0x7f0803df;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_channel_starboard = 0x7f0803e0;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_channel_starboard_iala_b = 0x7f0803e1;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_port = 0x7f0803e2;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_port_iala_b = 0x7f0803e3;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_starboard = 0x7f0803e4;

    public static int packages_native_src_assets_mapinspector_beacon_lateral_starboard_iala_b = 0x7f0803e5;

    public static int packages_native_src_assets_mapinspector_beacon_safe_water_area = 0x7f0803e6;

    public static int packages_native_src_assets_mapinspector_buoy_can_general = 0x7f0803e7;

    public static int packages_native_src_assets_mapinspector_buoy_cone_general = 0x7f0803e8;

    public static int packages_native_src_assets_mapinspector_buoy_general = 0x7f0803e9;

    public static int packages_native_src_assets_mapinspector_buoy_general_isolated_danger = 0x7f0803ea;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_channel_port = 0x7f0803eb;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_channel_port_iala_b = 0x7f0803ec;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_channel_starboard = 0x7f0803ed;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_channel_starboard_iala_b = 0x7f0803ee;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_port = 0x7f0803ef;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_port_iala_b = 0x7f0803f0;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_starboard = 0x7f0803f1;

    public static int packages_native_src_assets_mapinspector_buoy_general_lateral_starboard_iala_b = 0x7f0803f2;

    public static int packages_native_src_assets_mapinspector_buoy_general_safe_water_area = 0x7f0803f3;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_cardinal_east = 0x7f0803f4;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_cardinal_north = 0x7f0803f5;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_cardinal_south = 0x7f0803f6;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_cardinal_west = 0x7f0803f7;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_general = 0x7f0803f8;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_isolated_danger = 0x7f0803f9;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_channel_port = 0x7f0803fa;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_channel_port_iala_b = 0x7f0803fb;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_channel_starboard = 0x7f0803fc;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_channel_starboard_iala_b = 0x7f0803fd;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_port = 0x7f0803fe;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_port_iala_b = 0x7f0803ff;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_starboard = 0x7f080400;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_lateral_starboard_iala_b = 0x7f080401;

    public static int packages_native_src_assets_mapinspector_buoy_pillar_safe_water_area = 0x7f080402;

    public static int packages_native_src_assets_mapinspector_buoy_spar_cardinal_east = 0x7f080403;

    public static int packages_native_src_assets_mapinspector_buoy_spar_cardinal_north = 0x7f080404;

    public static int packages_native_src_assets_mapinspector_buoy_spar_cardinal_south = 0x7f080405;

    public static int packages_native_src_assets_mapinspector_buoy_spar_cardinal_west = 0x7f080406;

    public static int packages_native_src_assets_mapinspector_buoy_spar_general = 0x7f080407;

    public static int packages_native_src_assets_mapinspector_buoy_spar_isolated_danger = 0x7f080408;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_channel_port = 0x7f080409;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_channel_port_iala_b = 0x7f08040a;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_channel_starboard = 0x7f08040b;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_channel_starboard_iala_b = 0x7f08040c;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_port = 0x7f08040d;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_port_iala_b = 0x7f08040e;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_starboard = 0x7f08040f;

    public static int packages_native_src_assets_mapinspector_buoy_spar_lateral_starboard_iala_b = 0x7f080410;

    public static int packages_native_src_assets_mapinspector_buoy_sphere_general = 0x7f080411;

    public static int packages_native_src_assets_mapinspector_cairn = 0x7f080412;

    public static int packages_native_src_assets_mapinspector_marine_culture = 0x7f080413;

    public static int packages_native_src_assets_mapinspector_mooring_facility_buoy = 0x7f080414;

    public static int packages_native_src_assets_mapinspector_mooring_facility_dolphin = 0x7f080415;

    public static int packages_native_src_assets_mapinspector_mooring_facility_pile = 0x7f080416;

    public static int packages_native_src_assets_mapinspector_pole = 0x7f080417;

    public static int packages_native_src_assets_mapinspector_pylon = 0x7f080418;

    public static int packages_native_src_assets_mapinspector_rock = 0x7f080419;

    public static int packages_native_src_assets_mapinspector_rock_awash = 0x7f08041a;

    public static int packages_native_src_assets_mapinspector_rock_submerged = 0x7f08041b;

    public static int packages_native_src_assets_mapinspector_tower = 0x7f08041c;

    public static int packages_native_src_assets_mapinspector_weed_kelp = 0x7f08041d;

    public static int packages_native_src_assets_mapinspector_windmotor = 0x7f08041e;

    public static int packages_native_src_assets_mapinspector_wreck_dangerous = 0x7f08041f;

    public static int packages_native_src_assets_mapinspector_wreck_mast = 0x7f080420;

    public static int packages_native_src_assets_mapinspector_wreck_non_dangerous = 0x7f080421;

    public static int packages_native_src_assets_mark_orca_logo_white = 0x7f080422;

    public static int packages_native_src_assets_mark_orca_mark_white = 0x7f080423;

    public static int packages_native_src_assets_navily_navily_logo = 0x7f080424;

    public static int packages_native_src_assets_news_display_core_phone = 0x7f080425;

    public static int packages_native_src_assets_raymarine_routesaxiom = 0x7f080426;

    public static int packages_native_src_assets_raymarine_sendingroutes = 0x7f080427;

    public static int packages_native_src_assets_raymarine_stayinrange = 0x7f080428;

    public static int packages_native_src_assets_settings_slider_setting_thumb = 0x7f080429;

    public static int packages_native_src_assets_settings_slider_setting_thumb_dark = 0x7f08042a;

    public static int packages_native_src_assets_upsells_core2_product = 0x7f08042b;

    public static int packages_native_src_assets_upsells_display_2_dark = 0x7f08042c;

    public static int packages_native_src_assets_upsells_display_2_light = 0x7f08042d;

    public static int packages_native_src_assets_upsells_embededbackground = 0x7f08042e;

    public static int packages_native_src_assets_upsells_historicallinefeatureguardmobile = 0x7f08042f;

    public static int packages_native_src_assets_upsells_historicallinefeatureguardtablet = 0x7f080430;

    public static int packages_native_src_assets_upsells_logbookembeded = 0x7f080431;

    public static int packages_native_src_assets_upsells_logbookfeatureguardmobile = 0x7f080432;

    public static int packages_native_src_assets_upsells_logbookfeatureguardtablet = 0x7f080433;

    public static int packages_native_src_assets_upsells_offlinechartsupsell = 0x7f080434;

    public static int packages_native_src_assets_upsells_onboarding_upsell_plus = 0x7f080435;

    public static int packages_native_src_assets_upsells_onboarding_upsell_smart_navigation = 0x7f080436;

    public static int packages_native_src_assets_upsells_orca_plus_mobile = 0x7f080437;

    public static int packages_native_src_assets_upsells_orca_plus_showcase = 0x7f080438;

    public static int packages_native_src_assets_upsells_orca_plus_tablet = 0x7f080439;

    public static int packages_native_src_assets_upsells_orca_smart_navigation_mobile = 0x7f08043a;

    public static int packages_native_src_assets_upsells_orca_smart_navigation_showcase = 0x7f08043b;

    public static int packages_native_src_assets_upsells_orca_smart_navigation_tablet = 0x7f08043c;

    public static int packages_native_src_assets_upsells_remoteaccessupsell = 0x7f08043d;

    public static int packages_native_src_assets_upsells_remoteaccessupsell_landscape = 0x7f08043e;

    public static int packages_native_src_assets_upsells_remoteaccessupsell_tablet = 0x7f08043f;

    public static int packages_native_src_assets_upsells_sailroutes = 0x7f080440;

    public static int packages_native_src_assets_upsells_smart_navigation_logbook_feature_guard_mobile = 0x7f080441;

    public static int packages_native_src_assets_upsells_upsell_traffic = 0x7f080442;

    public static int packages_native_src_assets_upsells_weather10dayforecast = 0x7f080443;

    public static int packages_native_src_assets_upsells_weathermodelselection = 0x7f080444;

    public static int packages_native_src_assets_vessel_renders_powerboat_large = 0x7f080445;

    public static int packages_native_src_assets_vessel_renders_powerboat_small = 0x7f080446;

    public static int packages_native_src_assets_vessel_renders_sailboat_315deg = 0x7f080447;

    public static int packages_native_src_assets_vessel_renders_sailboat_45deg = 0x7f080448;

    public static int packages_native_src_assets_vessel_renders_sailboat_large = 0x7f080449;

    public static int packages_native_src_assets_vessel_renders_sailboat_small = 0x7f08044a;

    public static int packages_native_src_assets_weather_arrow = 0x7f08044b;

    public static int packages_native_src_assets_weather_arrow_white = 0x7f08044c;

    public static int packages_native_src_assets_weather_cloud = 0x7f08044d;

    public static int packages_native_src_assets_weather_cloud_drizzle = 0x7f08044e;

    public static int packages_native_src_assets_weather_cloud_drizzle_dark = 0x7f08044f;

    public static int packages_native_src_assets_weather_cloud_heavy_rain = 0x7f080450;

    public static int packages_native_src_assets_weather_cloud_heavy_rain_dark = 0x7f080451;

    public static int packages_native_src_assets_weather_cloud_moon = 0x7f080452;

    public static int packages_native_src_assets_weather_cloud_rain = 0x7f080453;

    public static int packages_native_src_assets_weather_cloud_rain_dark = 0x7f080454;

    public static int packages_native_src_assets_weather_cloud_sun = 0x7f080455;

    public static int packages_native_src_assets_weather_icon_tide_ebb_0 = 0x7f080456;

    public static int packages_native_src_assets_weather_icon_tide_ebb_100 = 0x7f080457;

    public static int packages_native_src_assets_weather_icon_tide_ebb_25 = 0x7f080458;

    public static int packages_native_src_assets_weather_icon_tide_ebb_49 = 0x7f080459;

    public static int packages_native_src_assets_weather_icon_tide_ebb_51 = 0x7f08045a;

    public static int packages_native_src_assets_weather_icon_tide_ebb_75 = 0x7f08045b;

    public static int packages_native_src_assets_weather_icon_tide_flood_0 = 0x7f08045c;

    public static int packages_native_src_assets_weather_icon_tide_flood_100 = 0x7f08045d;

    public static int packages_native_src_assets_weather_icon_tide_flood_25 = 0x7f08045e;

    public static int packages_native_src_assets_weather_icon_tide_flood_49 = 0x7f08045f;

    public static int packages_native_src_assets_weather_icon_tide_flood_51 = 0x7f080460;

    public static int packages_native_src_assets_weather_icon_tide_flood_75 = 0x7f080461;

    public static int packages_native_src_assets_weather_moon_stars = 0x7f080462;

    public static int packages_native_src_assets_weather_slack = 0x7f080463;

    public static int packages_native_src_assets_weather_slack_white = 0x7f080464;

    public static int packages_native_src_assets_weather_sun = 0x7f080465;

    public static int packages_native_src_assets_weather_tide_arrow_black = 0x7f080466;

    public static int packages_native_src_assets_weather_tide_arrow_white = 0x7f080467;

    public static int packages_native_src_assets_weather_tide_station = 0x7f080468;

    public static int packages_native_src_assets_weather_tide_station_active = 0x7f080469;

    public static int packages_native_src_assets_weather_tide_station_pointer = 0x7f08046a;

    public static int packages_native_src_assets_weather_tide_station_small = 0x7f08046b;

    public static int rn_edit_text_material = 0x7f080475;

    private drawable() {}
  }

  public static final class font {
    public static int uber_move = 0x7f090003;

    public static int uber_move_text = 0x7f090004;

    private font() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0b004d;

    private integer() {}
  }

  public static final class mipmap {
    public static int bootsplash_logo = 0x7f100000;

    public static int ic_launcher = 0x7f100001;

    public static int ic_launcher_foreground = 0x7f100002;

    public static int ic_launcher_round = 0x7f100003;

    public static int ic_splash = 0x7f100004;

    private mipmap() {}
  }

  public static final class raw {
    public static int alrm_defcon_1 = 0x7f120000;

    public static int alrm_defcon_2 = 0x7f120001;

    public static int packages_native_src_assets_video_display_2_update = 0x7f12000b;

    public static int packages_native_src_assets_video_orca_core_discovery = 0x7f12000c;

    public static int packages_native_src_assets_widgets_ubermovemedium_mono = 0x7f12000d;

    public static int packages_native_src_assets_widgets_ubermovetext = 0x7f12000e;

    public static int uber_move_bold = 0x7f12000f;

    public static int uber_move_medium = 0x7f120010;

    public static int uber_move_text_bold = 0x7f120011;

    public static int uber_move_text_light = 0x7f120012;

    public static int uber_move_text_medium = 0x7f120013;

    public static int uber_move_text_regular = 0x7f120014;

    private raw() {}
  }

  public static final class string {
    public static int activate_admin = 0x7f13001c;

    public static int appCenterAnalytics_whenToEnableAnalytics = 0x7f130022;

    public static int appCenterCrashes_whenToSendCrashes = 0x7f130023;

    public static int app_name = 0x7f130024;

    public static int deactivate_admin = 0x7f130086;

    public static int default_web_client_id = 0x7f13008a;

    public static int distribution = 0x7f13008b;

    public static int enterprise_device_admin = 0x7f13008d;

    public static int enterprise_device_admin_description = 0x7f13008e;

    public static int err_kpe_code_unknown = 0x7f13008f;

    public static int err_kpe_internal = 0x7f130090;

    public static int err_kpe_internal_server = 0x7f130091;

    public static int err_kpe_invalid_package_name = 0x7f130092;

    public static int err_kpe_licence_invalid_license = 0x7f130093;

    public static int err_kpe_licence_terminated = 0x7f130094;

    public static int err_kpe_license_activation_not_found = 0x7f130095;

    public static int err_kpe_license_deactivated = 0x7f130096;

    public static int err_kpe_license_expired = 0x7f130097;

    public static int err_kpe_license_quantity_exhausted = 0x7f130098;

    public static int err_kpe_license_quantity_exhausted_on_auto_release = 0x7f130099;

    public static int err_kpe_network_disconnected = 0x7f13009a;

    public static int err_kpe_network_general = 0x7f13009b;

    public static int err_kpe_not_current_date = 0x7f13009c;

    public static int err_kpe_null_params = 0x7f13009d;

    public static int err_kpe_sig_mismatch = 0x7f13009e;

    public static int err_kpe_unknown = 0x7f13009f;

    public static int err_kpe_user_disagrees_license_agreement = 0x7f1300a0;

    public static int err_kpe_ver_code_mismatch = 0x7f1300a1;

    public static int facebook_app_id = 0x7f1300f8;

    public static int facebook_client_token = 0x7f1300f9;

    public static int fb_login_protocol_scheme = 0x7f1300fd;

    public static int firebase_database_url = 0x7f1300ff;

    public static int gcm_defaultSenderId = 0x7f130100;

    public static int google_api_key = 0x7f130101;

    public static int google_app_id = 0x7f130102;

    public static int google_crash_reporting_api_key = 0x7f130103;

    public static int google_storage_bucket = 0x7f130104;

    public static int project_id = 0x7f1303b5;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f14000d;

    public static int BootTheme = 0x7f140128;

    private style() {}
  }

  public static final class xml {
    public static int device_admin_receiver = 0x7f160002;

    private xml() {}
  }
}
