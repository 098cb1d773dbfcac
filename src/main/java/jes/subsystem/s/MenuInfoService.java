package jes.subsystem.s;

import org.springframework.stereotype.Service;

/**
 * Service of the menus (jes_menu_info); the navigation controller holds it, no member is called.
 */
@Service
public class MenuInfoService {
}
